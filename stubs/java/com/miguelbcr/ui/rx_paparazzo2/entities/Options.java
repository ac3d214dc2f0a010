// Replacement for RxPaparazzo 2's Options (com.github.miguelbcr:RxPaparazzo), which no registry here serves.
package com.miguelbcr.ui.rx_paparazzo2.entities;

import com.yalantis.ucrop.UCrop;

/** uCrop options plus the aspect ratio the crop frame keeps. */
public class Options extends UCrop.Options {
    public Options() {
    }

    public void setAspectRatio(float x, float y) {
        withAspectRatio(x, y);
    }
}
