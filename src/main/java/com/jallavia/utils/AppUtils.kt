/*
 * A Kotlin object of Android helpers that the rest of the app calls directly: bottom-sheet and
 * alert dialogs, keyboard control, mute records stored through AppDatabase's chat DAO, S3 uploads,
 * input validation, text highlighting and image loading. Most helpers keep no state between calls.
 * There are two exceptions: the single emergencyDialog, which showEmergencyAlert and
 * dismissEmergencyDialog share, and the "JID" entry in the "XMPP" shared preferences, which logout
 * blanks and getJid reads. Chat action dialogs report the tapped button as a ChatMessageAction
 * ordinal. Uploads report to a DataSender in this order: progress as it arrives, then either the
 * stored key on completion or the error text.
 */
package com.jallavia.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.callbacks.DataSender
import app.ids.ViewIds

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.authentication.LoginActivity
import com.jallavia.base.BaseActivity
import com.jallavia.base.MyBaseApp
import com.jallavia.chat.jid.LogUtils
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.MuteUser
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.home.HomeActivity
import com.google.android.material.textfield.TextInputEditText

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.util.regex.Matcher
import java.util.regex.Pattern


object AppUtils
{
    // Builds a full-width dialog pinned to the bottom of the screen with a transparent window
    // background, so only the inflated layout's own drawing shows. The callback receives a
    // ChatMessageAction ordinal, so callers must compare against those ordinals and the enum's
    // order must stay stable. Each button calls back before dismissing. If the callback throws,
    // the error is printed and the dialog stays open.
    fun Activity.openDeleteActionDialog(isDeleteForEveryoneHide : Boolean,callBack: (Int) -> Unit) {
        var lp:WindowManager.LayoutParams?=null
        var popupView = View.inflate(this, R.layout.popup_delete_actions, null)
        var dialog  = Dialog(this)
        dialog.setContentView(popupView)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp = dialog.window?.attributes
        lp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = lp

        // Hiding the button only removes it from view; its click listener below is still attached.
        if (isDeleteForEveryoneHide)
        {
            dialog.findViewById<AppCompatButton>(ViewIds.textDeleteForEveryone).visibility = View.GONE
        }
        dialog.findViewById<AppCompatButton>(ViewIds.textDeleteForEveryone).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.DELETE_FOR_EVERYONE.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
        }

        dialog.findViewById<AppCompatButton>(ViewIds.textDeleteForMe).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.DELETE_FOR_ME.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
           }

        dialog.findViewById<AppCompatButton>(ViewIds.btnCancelImage).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.CANCEL.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
           }
        dialog.show()
    }

    // Same bottom-sheet setup as openDeleteActionDialog, but with the full message action menu.
    // Edit is hidden if any of three conditions holds: the message is not text, forward is
    // visible, or block is not visible. Copy is hidden only for non-text messages. For example, a
    // text message with isForwardVisible true shows Copy but not Edit.
    fun Activity.openPopupActionDialog(isTextMessage: Boolean,isForwardVisible:Boolean,isBlockVisible:Boolean,callBack: (Int) -> Unit) {
        var lp:WindowManager.LayoutParams?=null
        var popupView = View.inflate(this, R.layout.popup_chat_features, null)
        var dialog  = Dialog(this)
        dialog.setContentView(popupView)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp = dialog.window?.attributes
        lp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = lp

        if (!isTextMessage)
        {
            dialog.findViewById<AppCompatButton>(ViewIds.textCopyText).visibility = View.GONE
            dialog.findViewById<AppCompatButton>(ViewIds.textEdit).visibility = View.GONE
        }
        if (isForwardVisible)
        {
            dialog.findViewById<AppCompatButton>(ViewIds.textEdit).visibility = View.GONE
        }
        if (!isBlockVisible)
        {
            dialog.findViewById<AppCompatButton>(ViewIds.textEdit).visibility = View.GONE
        }

        // Delete reports DELETE_FOR_ME, the same ordinal the delete dialog uses for its "for me"
        // button. Unlike Copy, Reply and Send To, it has no try block, so a throwing callback
        // propagates out of the click handler.
        dialog.findViewById<AppCompatButton>(ViewIds.textDelete).setOnClickListener {
            callBack(ChatMessageAction.DELETE_FOR_ME.ordinal)
            dialog.dismiss()
           }
        dialog.findViewById<AppCompatButton>(ViewIds.textCopyText).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.COPY.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
           }
        dialog.findViewById<AppCompatButton>(ViewIds.textReply).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.REPLY.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
           }
        dialog.findViewById<AppCompatButton>(ViewIds.textSendTo).setOnClickListener {
            try
            {
                callBack(ChatMessageAction.SEND_TO.ordinal)
                dialog.dismiss()
            }
            catch (e:Throwable){e.printStackTrace()}
           }
        dialog.findViewById<AppCompatButton>(ViewIds.textEdit).setOnClickListener {
            callBack(ChatMessageAction.EDIT.ordinal)
            dialog.dismiss()
           }
        dialog.findViewById<AppCompatButton>(ViewIds.btnCancelImage).setOnClickListener {
            callBack(ChatMessageAction.CANCEL.ordinal)
            dialog.dismiss()
           }
        dialog.show()
    }

    // Lines are appended with no separator because readLine strips line terminators, so "a\nb"
    // comes back as "ab". A read failure is printed, and whatever was read before it is still
    // returned.
    fun readStreamToString(inputStream: InputStream):String {
        var inputStreamReader: InputStreamReader?
        var bufferedReader: BufferedReader? = null
        var sb: StringBuffer? = null
        var line: String? = null
        try {
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            sb = StringBuffer()
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the reader also closes the stream beneath it. The explicit
            // inputStream.close() runs only when the reader was created.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return sb.toString()
    }


    // Inserts a MuteUser row pairing the muted jid with the owner's jid. isUserMuted later looks
    // up the same pair, and unmuteUser deletes it.
    fun muteUser(jid :String,myJid:String)
    {
        val database = AppDatabase.getInstance()
        database.chatDao().insertMuteUser(MuteUser(jid,myJid))
    }

    // Switches the typeface on every text change: roboto_bold while the field is empty and
    // roboto_regular once it holds any character. Typing the first letter therefore switches the
    // font, and clearing the field switches it back.
    fun attachFontWatcher(mEditText: EditText, mContext: Context)
    {
        mEditText.addTextChangedListener(object:TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The !! throws if the framework ever passes a null sequence.
                if (s!!.length == 0)
                    mEditText.typeface = ResourcesCompat.getFont(mContext,R.font.roboto_bold)
                else
                    mEditText.typeface = ResourcesCompat.getFont(mContext,R.font.roboto_regular)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        } )
    }

    // Replaces any item-selected listener already on the spinner. On every selection it zeroes the
    // padding of the selected item's view; a null view is skipped.
    fun clearSpinnerPadding(mSpinner:Spinner)
    {
        mSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                view?.setPadding(0,0,0,0)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // The OK listener is attached as given, so the dialog stays open until the caller dismisses
    // the returned Dialog. The cancel button always just dismisses. The dialog cannot be cancelled
    // with back or by touching outside.
    fun showSingleButtonDialog(context: Context,title: String,message:String,okText:String, mL: View.OnClickListener): Dialog
    {
        val dialog = Dialog(context)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // requestWindowFeature must come before setContentView; Android rejects feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_alert_dialog)

        dialog.findViewById<AppCompatTextView>(ViewIds.textDTitle).text = title
        dialog.findViewById<AppCompatTextView>(ViewIds.textDMessage).text = message
        dialog.findViewById<AppCompatTextView>(ViewIds.textDOk).text = okText
        dialog.findViewById<AppCompatTextView>(ViewIds.textDOk).isAllCaps = true
        dialog.findViewById<AppCompatTextView>(ViewIds.textDOk).setOnClickListener(mL)
        dialog.findViewById<AppCompatTextView>(ViewIds.textDCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

        return dialog
    }

    // Unlike showSingleButtonDialog, both buttons dismiss the dialog first and then forward the
    // click to the caller's listener. The listeners therefore run after dismissal and may open
    // another dialog.
    fun showTwoButtonDialog(context: Context,title: String,message:String,okText:String,cancelText:String, okListener: View.OnClickListener, cancelListener: View.OnClickListener): Dialog
    {
        run {
            val dialog = Dialog(context)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_alert_dialog)
            dialog.findViewById<AppCompatTextView>(ViewIds.textDTitle).text = title
            dialog.findViewById<AppCompatTextView>(ViewIds.textDMessage).text = message
            dialog.findViewById<AppCompatTextView>(ViewIds.textDOk).text = okText
            dialog.findViewById<AppCompatTextView>(ViewIds.textDCancel).text = cancelText
            dialog.findViewById<AppCompatTextView>(ViewIds.textDOk).setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                okListener.onClick(it)
            })
            dialog.findViewById<AppCompatTextView>(ViewIds.textDCancel).setOnClickListener(View.OnClickListener{
                dialog.dismiss()
                cancelListener.onClick(it)
            })
            dialog.show()
            return dialog
        }
    }

    // Holds the most recent emergency alert so that dismissEmergencyDialog can close it from
    // anywhere. It stays uninitialized until the first showEmergencyAlert call.
    lateinit var emergencyDialog: Dialog

    /**
     * Show alert with two button for emergency
     * @param context: getting the context for alert
     * @param message: show alert message
     * @param okText: getting text for ok button
     * @param cancelText: getting text for cancel button
     * @param okListener: handle listener for ok button
     * @param cancelListener: handle listener for cancel button
     * */
    fun showEmergencyAlert(context: Context,message: String,okText:String,cancelText:String, okListener: View.OnClickListener, cancelListener: View.OnClickListener, isSelf:Boolean = false){

        // Any previous emergency alert is closed first, so at most one is on screen before the
        // field is reassigned.
        dismissEmergencyDialog()

        emergencyDialog = Dialog(context)
        emergencyDialog.apply{
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setContentView(R.layout.custom_emergency_alert_dialog)

            // The message is parsed as HTML through toSpanned, so markup in it is rendered rather
            // than shown as text.
            findViewById<AppCompatTextView>(ViewIds.textDMessage).text = message.toSpanned()
            findViewById<AppCompatTextView>(ViewIds.textDOk).text = okText
            findViewById<AppCompatTextView>(ViewIds.textDCancel).text = cancelText
            // OK does not dismiss; the caller closes the alert, for example through
            // dismissEmergencyDialog. Only Cancel dismisses before forwarding the click. The
            // isSelf parameter is not read here.
            findViewById<AppCompatTextView>(ViewIds.textDOk).setOnClickListener {
                okListener.onClick(it)
            }
            findViewById<AppCompatTextView>(ViewIds.textDCancel).setOnClickListener{
                emergencyDialog.dismiss()
                cancelListener.onClick(it)
            }

            show()
        }

    }

    fun dismissEmergencyDialog(){
        // The isInitialized check guards against touching the lateinit field before any alert was
        // shown. A failed dismiss, for example after the window's activity is gone, is printed and
        // not rethrown.
        if(::emergencyDialog.isInitialized && emergencyDialog.isShowing)
        {
            try { emergencyDialog.dismiss() }
            catch (e : Exception){ e.printStackTrace() }
        }
    }

    // The OK button gets the ok string, colorDialogBlue and roboto_medium here rather than from
    // the layout. It runs mL without dismissing, so the caller must close the returned dialog.
    fun showForgotPasswordDialog(context: Context,  mL: View.OnClickListener): Dialog
    {
        run {
            val dialog = Dialog(context)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_forgot_password_alert_dialog)

            dialog.findViewById<AppCompatTextView>(ViewIds.textOk).text = context.getString(R.string.ok)
            dialog.findViewById<AppCompatTextView>(ViewIds.textOk).setTextColor(ContextCompat.getColor(context, R.color.colorDialogBlue))
            dialog.findViewById<AppCompatTextView>(ViewIds.textOk).typeface = ResourcesCompat.getFont(context,R.font.roboto_medium)
            dialog.findViewById<AppCompatTextView>(ViewIds.textOk).setOnClickListener(mL)

            dialog.show()

            return dialog
        }
    }

    /// TO SHOW SIMPLE ALERT
    fun showSimpleAlert(context: Context, title: String, message: String?)
    {
        // A null message shows nothing at all; an empty string still shows an alert.
        if (null == message)
        {
            return
        }
        val mBuilder = androidx.appcompat.app.AlertDialog.Builder(context)
        mBuilder.setTitle(title)
        mBuilder.setMessage(message)
        mBuilder.setPositiveButton("Ok", DialogInterface.OnClickListener { dialoginterface, i ->
            dialoginterface.dismiss()
        })
        mBuilder.show()
    }

    // Does nothing when no view in the activity has focus. Otherwise it toggles the soft keyboard
    // through mView's application window token, showing it if hidden and hiding it if shown.
    fun toggleKeyboard(activity: Activity, mView: View)
    {
        if (activity.currentFocus != null)
        {
            var  imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(mView.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
        }
    }

    // Uses the view's own window token. Hiding works only while the view is attached to a window
    // that currently owns the keyboard.
    fun hideKeyboard(activity: Activity, mView: View)
    {
        var  imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mView.windowToken, 0)
    }

    // Reports the choice as a number: 1 for yes and 2 for no. Dismissing the dialog any other way
    // never calls back.
    fun showYesNoDialog(context:Context,title:String,message:String?,callBack: (Int) -> Unit)
    {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                callBack(1)
                dialog?.dismiss()
            })
            .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, which ->
                callBack(2)
                dialog?.dismiss()
            })
            .show()
    }

    // Deletion relies on the DAO matching the MuteUser built from the same jid pair that muteUser
    // inserted.
    fun unmuteUser(jid: String, myJid: String)
    {
        val database = AppDatabase.getInstance()
        database.chatDao().deleteMuteUser(MuteUser(jid, myJid))
    }

    // Parses a comma-separated list and mutes each non-blank entry for userId. For example, "a, ,b
    // " mutes "a" and "b". An exception is logged and stops the loop, but rows already inserted
    // stay in place.
    fun muteUsersFromList(listOfMutedUser: String, userId: String)
    {
        try
        {
            val splitString: List<String> = listOfMutedUser.split(",")
            for (item in splitString)
            {
                if (item.trim().isNotEmpty())
                {
                    muteUser(item.trim(), userId)
                }
            }
        }
        catch (e: Exception) {
            LogUtils.logError("storeMutedUsers", e.localizedMessage ?: "")
        }
    }

    // From API 24 (N) on, the legacy HTML mode is passed explicitly. Older versions use the
    // one-argument call, which behaves the same way there.
    fun String.toSpanned(): Spanned {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        }
    }

    // Checks run in a fixed order, and the first matching type decides the result. Media, location
    // and sticker messages get a fixed label, while ads and all other messages show their own
    // text. A null message gives an empty string.
    fun getMessagePreview(message: ChatMessage?, context: Context): String {

        return if (message == null)
            ""
        else if (message.isImage())
            context.getString(R.string.lbl_sent_photo)
        else if (message.isVideo())
            context.getString(R.string.lbl_sent_video)
        else if (message.isLocation())
            context.getString(R.string.lbl_sent_location)
        else if (message.isSticker())
            context.getString(R.string.lbl_sent_sticker)
        else if (message.isAd())
            message.messageText
        else message.messageText ?: ""
    }

    // The Context must be a BaseActivity, because the cast to read prefs throws otherwise. The
    // cast also lets finishAffinity be called at the end.
    fun logout(mContext: Context)
    {
        // Tears the session down in order. It logs out of the Facebook SDK, disconnects XMPP,
        // calls startLocationService when the app instance is non-null, clears every notification,
        // starts LoginActivity, wipes the stored prefs and blanks the XMPP JID. Finally it closes
        // the whole task.
        com.facebook.login.LoginManager.getInstance().logOut()
        XmppManager.getInstance().disconnect()
        MyBaseApp.getInstance()?.startLocationService()
        val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        val intent = Intent(mContext, LoginActivity::class.java)
        mContext.startActivity(intent)
        PrefsHelper.putValue((mContext as BaseActivity).prefs, "IS_LOGGED", false)
        PrefsHelper.clearAll(mContext.prefs)
        val userSharedPreferences = mContext.getSharedPreferences("XMPP", Context.MODE_PRIVATE)
        val editor = userSharedPreferences.edit()
        editor.putString("JID", "")
        // Writing "" instead of removing the key means that getJid afterwards returns an empty
        // string rather than null.
        editor.apply()
        try
        {
            // Only a HomeActivity reloads its home fragment. A failure there is logged so that
            // finishAffinity below still runs.
            if (mContext is HomeActivity) mContext.reloadHomeFragment()
        }
        catch (e: Exception)
        {
            LogUtils.logError("unAuthorized",e.stackTrace.toString())
        }

        mContext.finishAffinity()
    }

    // The object key is fileName when given, otherwise the current System.nanoTime(). A dot and
    // the file's extension are appended unless the name already ends in a dot. For example, a null
    // fileName, a nanoTime of 123 and a file at /x/a.jpg give the key "123.jpg". The upload goes
    // to bucketPath with a public-read ACL.
    fun uploadFileToS3(mContext: Context, file: File, mImageUploadListener: DataSender,bucketPath: String,forwardTo:Int = 0,fileName:String? = null) {
        var generatedId = fileName
        if (fileName == null)
        {
            generatedId  = "${System.nanoTime()}"
        }
        val imageFileName = StringBuilder(generatedId)
        if(!imageFileName.endsWith(".")){
            imageFileName.append(".")
            imageFileName.append(MimeTypeMap.getFileExtensionFromUrl(file.toString()))
        }



        // A new TransferUtility is built for every call from AWSMobileClient's configuration and
        // credentials. AWSMobileClient must therefore be initialized before any upload.
        val transferUtility = TransferUtility.builder()
            .context(mContext)
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(AmazonS3Client(AWSMobileClient.getInstance().credentialsProvider))
            .build()

        val uploadObserver = transferUtility.upload(bucketPath, imageFileName.toString(), file, CannedAccessControlList.PublicRead)
        uploadObserver!!.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // Only COMPLETED reports success. It first calls onDataReceived with the key, then
                // onMessageSent with the key, the local absolute path and forwardTo, all taken
                // unchanged from this call.
                if (TransferState.COMPLETED == state) {
                    mImageUploadListener.onDataReceived(imageFileName.toString())
                    mImageUploadListener.onMessageSent(imageFileName.toString(), file.absolutePath,forwardTo)
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // Progress arrives through onUploadProgress as a whole percent, so 512 of 2048 bytes
                // gives 25. With bytesTotal 0, the float division gives NaN (0) or Infinity
                // (Int.MAX_VALUE).
                mImageUploadListener.onUploadProgress((bytesCurrent.toFloat() / bytesTotal * 100).toInt())
            }

            override fun onError(id: Int, ex: Exception) {
                ex.printStackTrace()
                // Transfer errors reach the caller as the exception text through onUploadFailed.
                mImageUploadListener.onUploadFailed(ex.toString())
            }
        })
    }


    // The destination folder comes from S3PathBuilder, with a fixed priority of isFeed, then
    // isGroup, then isBucket. userId must be non-null for whichever branch runs, or the !! throws.
    // When all three flags are false, no upload starts and uploadObserver!! throws.
    fun uploadFileWithPath(mContext: Context, file: File, mImageUploadListener: DataSender, isBucket: Boolean, isFeed: Boolean,isGroup: Boolean ,userId:Long?) {
        // The key is System.nanoTime(), as in uploadFileToS3, so calls within the same second
        // produce different keys.
        val randomKey = "${System.nanoTime()}"

        var imageFileName = StringBuilder(randomKey)
        imageFileName.append(".")
        imageFileName.append(MimeTypeMap.getFileExtensionFromUrl(file.toString()))





        var transferUtility = TransferUtility.builder()
            .context(mContext)
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(AmazonS3Client(AWSMobileClient.getInstance().credentialsProvider))
            .build()
        run {
            var uploadObserver: TransferObserver? = null
            if (isFeed)
            {
                uploadObserver = transferUtility.upload(S3PathBuilder().getFeedsPath(userId!!), imageFileName.toString(), file, CannedAccessControlList.PublicRead)
            }
            else if (isGroup){
                uploadObserver = transferUtility.upload(S3PathBuilder().getGroupsPath(userId!!), imageFileName.toString(), file, CannedAccessControlList.PublicRead)
            }
            else if (isBucket){
                uploadObserver = transferUtility.upload(S3PathBuilder().getChatsPath(userId!!), imageFileName.toString(), file, CannedAccessControlList.PublicRead)
            }


            uploadObserver!!.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    // On completion this logs the key and reports it through onDataReceived only.
                    // There is no onMessageSent call here, unlike uploadFileToS3.
                    if (TransferState.COMPLETED == state) {
                        LogUtils.logError("awsPath", imageFileName.toString())
                        mImageUploadListener.onDataReceived(imageFileName.toString())

                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    mImageUploadListener.onUploadProgress((bytesCurrent.toFloat() / bytesTotal * 100).toInt())
                }

                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    mImageUploadListener.onUploadFailed(ex.toString())
                }
            })

        }

    }

    // Returns a new bitmap with bilinear filtering. The output takes the size of the rotated
    // bounds, so a 100×50 source turned 90 degrees becomes 50×100.
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun dpToPx(dp : Int) : Int{
        // Uses the system display density and truncates the result. For example, 10 dp at density
        // 2.75 gives 27.5, which becomes 27.
        return  (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun toUserIdString(userId : String) : String{
        return userId.toString()
    }

    fun escapeText(actualStr : String) = org.apache.commons.lang3.StringEscapeUtils.escapeJava(actualStr)

    // Writes into the app cache directory under fileName, replacing any earlier content with that
    // name. A null fileName makes the File constructor throw.
    fun saveBitmapToCache(context: Context, bitmap: Bitmap, fileName : String?): File {
        val f = File(context.cacheDir, fileName)
        f.createNewFile()
//Convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
        val bitmapdata = bos.toByteArray()

//write the bytes in file
        val fos = FileOutputStream(f)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()
        return f
    }


    // Returns the JID that the XMPP code stored under "XMPP"/"JID". It returns an empty string
    // when none was saved or after logout.
    fun getJid(mContext: Context) : String? {
        val userSharedPreferences = mContext.getSharedPreferences("XMPP", Context.MODE_PRIVATE)
        return userSharedPreferences.getString("JID", "")
    }

    // The returned text is just Build.VERSION.RELEASE, for example "10"; the field loop
    // contributes nothing to it.
    fun getAndroidVersionInfo() : String {
        val sb = StringBuilder()
        sb.append(Build.VERSION.RELEASE)

        val fields = Build.VERSION_CODES::class.java.fields
        for (field in fields) {
            val fieldName = field.name
            try
            {
                field.getInt(Any())
            }
            catch (e: IllegalArgumentException)
            {
                e.printStackTrace()
            }
            catch (e: IllegalAccessException)
            {
                e.printStackTrace()
            }
            catch (e: NullPointerException)
            {
                e.printStackTrace()
            }
        }

        return sb.toString()
    }

    // Maps the type codes this method checks to labels: 1 to video, 2 to image, 5 to location and
    // 8 to sticker. Any other type falls through to the raw message text, which may be null.
    fun getMessageDisplayText(chatMessage: ChatMessage, context: Context):String?{
        return when(chatMessage.type){
            1 -> context.getString(R.string.lbl_video)
            2 -> context.getString(R.string.lbl_image)
            5 -> context.getString(R.string.lbl_location)
            8 -> context.getString(R.string.lbl_sticker)
            else -> chatMessage.messageText
        }
    }

    // TextInputEditText is itself an EditText. Kotlin picks the more specific extension below when
    // the static type is TextInputEditText, and both trim the same way.
    fun EditText.getTrimText(): String {
        return this.text.toString().trim()
    }

    fun TextInputEditText.getTrimText(): String {
        return this.text.toString().trim()
    }

    // Reads the name from PackageManager. Any failure is printed and yields an empty string
    // instead of throwing.
    val Context.versionName: String
        get() = try{
            packageManager.getPackageInfo(packageName, 0).versionName
        }catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }

    // Uses the integer versionCode field, converted to a string, and gives "" when the lookup
    // fails.
    val Context.versionCode: String
        get() = try{
            packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        }catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }

    fun isValidEmail(mString: String): Boolean {
        val expression =
            "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\$"
        val pattern: Pattern = Pattern.compile(expression)
        val matcher: Matcher = pattern.matcher(mString)
        return matcher.matches()
    }

    // Applies the same pattern as isValidEmail to the field's current text, without trimming it
    // first.
    fun isValidEmailView(editText: EditText): Boolean {
        val expression =
            "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\$"
        val pattern: Pattern = Pattern.compile(expression)
        val matcher: Matcher = pattern.matcher(editText.text.toString())
        return matcher.matches()
    }

    // Highlights every word equal to key, ignoring case, with a yellow background, and replaces
    // the TextView's text. Words are split only on single spaces, so punctuation stays attached:
    // "hi," never matches the key "hi".
    fun highlightText(textView: TextView, key : String, messageText: String){
        val parts = messageText.trim().split(' ')
        val spannable = SpannableString(messageText)
        var from = 0
        parts.forEach {
            // Each word is searched from the end of the previous one, so every match spans its
            // own position.
            val start = messageText.indexOf(it, from)
            from = start + it.length
            // Non-matching words still advance from before this check. For example, in "Hi hi
            // there" with key "HI", the spans cover 0..2 and 3..5.
            if (!it.equals(key, true)) return@forEach
            try {
                val end = start +it.length
                LogUtils.logInfo("highlightText", "==========================================================")
                LogUtils.logInfo("highlightText", "key =>" + key)
                LogUtils.logInfo("highlightText", "value =>" + it)
                LogUtils.logInfo("highlightText", "start =>" + start)
                LogUtils.logInfo("highlightText", "end =>" + end)
                LogUtils.logInfo("highlightText", "==========================================================")

                spannable.setSpan(BackgroundColorSpan(Color.YELLOW), start,end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            catch (e:Exception)
            {
                e.stackTrace
            }
        }
        textView.setText(spannable)
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(mContext: Context) : Boolean{
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network. A non-null value must also
        // report that it is connected.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnected
    }

    @Suppress("DEPRECATION")
    fun checkNetworkConnected(mContext: Context,showAlert: Boolean) : Boolean{
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkConnected = cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnected
        // The alert appears only when showAlert is true and the device is offline. The result is
        // returned either way.
        if (!networkConnected && showAlert)
        {
            val mTitle = mContext.getString(R.string.app_name)
            showSimpleAlert(mContext,mTitle,mContext.getString(R.string.default_internet_message))
        }
        return networkConnected
    }

    // A user counts as muted exactly when the DAO finds a row for this jid pair.
    fun isUserMuted(jid: String, myJid: String): Boolean {
        val database = AppDatabase.getInstance()
        return database.chatDao().getMuteUser(jid, myJid) != null
    }

    fun isValidContact(mString: String, checkContact:Boolean): Boolean {
        // Input made only of digits, dots and plus signs is treated as a phone number and must be
        // 7 to 12 characters long. For example, "+1234567" passes and "12345" fails. An empty
        // string also lands here and fails.
        if (Pattern.compile("^[0-9.+]*$").matcher(mString).matches())
        {
            return mString.length > 6 && Pattern.compile("^[0-9.+]*$").matcher(mString)
                .matches() && mString.length < 13
        }
        else
        {
            // Any other input is checked against the email pattern when checkContact is true. When
            // it is false, the input is accepted without any check.
            if (checkContact)
            {
                val expression =
                    "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\$"
                val pattern: Pattern = Pattern.compile(expression)
                val matcher: Matcher = pattern.matcher(mString)
                return matcher.matches()
            }
            else
            {
                return  true
            }
        }
    }

    // Uses the same length rule as isValidContact. For example, a 12-digit number passes, while 13
    // digits or any letter fails.
    fun isValidPhoneNumber(mString: String): Boolean {
        val expression = "^[0-9.+]*$"
        val pattern: Pattern = Pattern.compile(expression)
        val matcher: Matcher = pattern.matcher(mString)
        return mString.length > 6 && matcher.matches() && mString.length < 13
    }

    fun isValidUrl(text: String):Boolean
    {
        var urlString  = text
        if (!urlString.startsWith("http"))
        {
            urlString= "https://$urlString"
        }
        var isValid = false
        try {
            isValid = android.util.Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        return isValid
    }

    // The placeholder is chosen by isProfile: ic_user_profile for profiles, otherwise the generic
    // placeholder. The same options are then passed to ImageLoader together with the drawable
    // resource id.
    fun loadResourceImage(context: Context, path: Int, view: ImageView, isProfile: Boolean){
        val options = RequestOptions()
        if (isProfile)
        {
            options.placeholder(R.drawable.ic_user_profile)
        }
        else
            options.placeholder(R.drawable.placeholder)

        ImageLoader.with(context).applyOptions(options).load(path).into(view)
    }

    // Same placeholder choice as loadResourceImage, but the source is a URL string, and isProfile
    // defaults to false.
    fun loadImageFromUrl(context: Context, mUrl: String, view: ImageView, isProfile: Boolean = false)
    {
        val options = RequestOptions()
        if (isProfile)
        {
            options.placeholder(R.drawable.ic_user_profile)
        }
        else
            options.placeholder(R.drawable.placeholder)

        ImageLoader.with(context).applyOptions(options).load(mUrl).into(view)
    }

}
