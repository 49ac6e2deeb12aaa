// Stand-in for the Adjust attribution SDK (an ad service): not the real library.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
