// Replacement for the float window library's state listener, under the name the app gives it:
// its methods do nothing, so an app's listener overrides only what it needs.
package floatview;

import com.yhao.floatwindow.ViewStateListener;

public class FloatWindowPopup implements ViewStateListener {
    @Override
    public void onDismiss() {
    }
}
