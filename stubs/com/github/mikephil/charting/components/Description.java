// Replacement for MPAndroidChart's Description (the library is not served to this build). No text is
// ever set on it here, so the chart draws nothing for it.
package com.github.mikephil.charting.components;

/**
 * MPAndroidChart's description starts with a default text and draws it while enabled; this one
 * holds no text.
 */
public class Description extends ComponentBase {
}
