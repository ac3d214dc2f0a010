// Stand-in for the barcode-reader library (package com.barcode) whose fragment the QR scan screen embeds;
// no registry here serves it. It reads codes with the served Play services vision detector.
package com.barcode

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

/**
 * A camera preview that reads barcodes and QR codes with the Play services vision detector. The
 * host sets a ScanListener; it hears of every frame in which codes are found (one code through
 * onScanned, several through onMultipleScanned), and onScanCancelled when the camera cannot be used.
 * Detections arrive on the detector's thread, not on the main thread.
 */
class BarcodeReader : Fragment(), SurfaceHolder.Callback, Detector.Processor<Barcode> {

    interface ScanListener {
        fun onScanned(barcode: Barcode?)
        fun onMultipleScanned(barcodes: MutableList<Barcode>?)
        fun onScanCancelled()
    }

    private var scanListener: ScanListener? = null
    private var detector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceReady = false
    private var cameraRunning = false

    fun setScanListener(listener: ScanListener) {
        scanListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val preview = SurfaceView(inflater.context)
        preview.holder.addCallback(this)
        surfaceView = preview
        return preview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val barcodeDetector = BarcodeDetector.Builder(requireContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()
            barcodeDetector.setProcessor(this)
            detector = barcodeDetector
            cameraSource = CameraSource.Builder(requireContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15f)
                .setAutoFocusEnabled(true)
                .build()
        } catch (e: Exception) {
            // Without Play services' vision module there is no detector; the preview stays empty.
            e.printStackTrace()
        }
        if (!hasCameraPermission()) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        startCamera()
    }

    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopCamera()
        cameraSource?.release()
        cameraSource = null
        detector?.release()
        detector = null
        surfaceView = null
        surfaceReady = false
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            scanListener?.onScanCancelled()
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Starts the preview once the surface exists, the fragment is resumed and the camera is allowed. */
    private fun startCamera() {
        val source = cameraSource ?: return
        val holder = surfaceView?.holder ?: return
        if (cameraRunning || !surfaceReady || !isResumed || !hasCameraPermission()) return
        try {
            source.start(holder)
            cameraRunning = true
        } catch (e: Exception) {
            e.printStackTrace()
            scanListener?.onScanCancelled()
        }
    }

    private fun stopCamera() {
        if (!cameraRunning) return
        cameraRunning = false
        try {
            cameraSource?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        stopCamera()
    }

    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val items = detections.detectedItems
        if (items.size() == 0) return
        if (items.size() == 1) {
            scanListener?.onScanned(items.valueAt(0))
        } else {
            val barcodes = ArrayList<Barcode>(items.size())
            for (i in 0 until items.size()) barcodes.add(items.valueAt(i))
            scanListener?.onMultipleScanned(barcodes)
        }
    }

    override fun release() {}

    companion object {
        private const val REQUEST_CAMERA = 8301
    }
}
