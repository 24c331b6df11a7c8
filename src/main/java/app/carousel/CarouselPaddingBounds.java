/*
 * Supplies five int bounds read from a CarouselLayoutManager, where mode 0 takes one set of values
 * and every other mode takes the other. Mode 0 gives a=o, b=E(), c=n-F(), d=0 and e=0. Other modes
 * give a=o-D(), b=0, c=n, d=n or 0 depending on G0(), and e=G().
 */
package app.carousel;

import com.google.android.gms.internal.ads.r0_2;
import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselPaddingBounds extends r0_2 {

    public final CarouselLayoutManager layoutManager;

    public final int mode;

    public CarouselPaddingBounds(CarouselLayoutManager carouselLayoutManager, int mode) {
        // Only mode 1 passes 0 as the first super argument. Mode 0 and, for example, mode 2 pass
        // 1, even though mode 2 otherwise follows the non-zero branches.
        super(mode == 1 ? 0 : 1, 1);
        this.mode = mode;
        layoutManager = carouselLayoutManager;
    }

    @Override
    public final int a() {
        switch (mode) {
            case 0: {
                return layoutManager.o;
            }

            default: {
                return layoutManager.o - layoutManager.D();
            }

        }
    }

    @Override
    public final int b() {
        return mode == 0 ? layoutManager.E() : 0;
    }

    @Override
    public final int c() {
        switch (mode) {
            case 0: {
                return layoutManager.n - layoutManager.F();
            }

            default: {
                return layoutManager.n;
            }

        }
    }

    @Override
    public final int d() {
        switch (mode) {
            case 0: {
                return 0;
            }

            default: {
                return layoutManager.G0() ? layoutManager.n : 0;
            }

        }
    }

    @Override
    public final int e() {
        return mode == 0 ? 0 : layoutManager.G();
    }
}
