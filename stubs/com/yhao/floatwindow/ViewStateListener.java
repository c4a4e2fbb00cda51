// Replacement for the float window library com.yhao.floatwindow, which is not served here:
// the listener a float window tells when it is destroyed.
package com.yhao.floatwindow;

public interface ViewStateListener {
    /**
     * The library's listener also has onShow, onHide and other callbacks; only onDismiss exists
     * here.
     */
    void onDismiss();
}
