// Replacement for MPAndroidChart's Legend (the library is not served to this build): a part that can be
// switched off; this replacement's chart draws no legend.
package com.github.mikephil.charting.components;

/**
 * Switching it off changes nothing drawn here, while MPAndroidChart draws a legend while it is
 * enabled.
 */
public class Legend extends ComponentBase {
}
