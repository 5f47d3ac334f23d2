/*
 * Abstract ViewGroup base that also implements D_2, with a protected no-argument constructor.
 */
package r0;

import android.view.ViewGroup;

import androidx.core.view.D_2;

public abstract class CompatViewGroup extends ViewGroup  implements D_2 {
    protected CompatViewGroup() {
        super(null);
    }
}
