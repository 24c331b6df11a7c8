/*
 * Exposes a Chip to accessibility services as up to two virtual views. Id 0 is always listed. Id 1
 * is added by l only when chip.d() holds, the image source n reports its close icon visible, and q
 * is non-null. The o method then fills the node info for each id, using the close-icon description
 * and bounds for id 1.
 */
package chip;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.R$string;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import m0.j_2;

public final class ChipAccessibilityHelper extends u0.b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override // u0.b_2
    public final void l(ArrayList arrayList) {
        // Id 0 is added unconditionally, so at least one virtual view is always reported.
        arrayList.add(0);
        int chipConstant = Chip.F;
        Chip chip = this.chip;
        if (chip.d()) {
            ImageSource imageSource = chip.n;
            boolean closeIconShown;
            if (imageSource != null && imageSource.closeIconVisible) {
                closeIconShown = true;
            } else {
                closeIconShown = false;
            }
            if (closeIconShown && chip.q != null) {
                arrayList.add(1);
            }
        }
    }

    @Override // u0.b_2
    public final void o(int virtualViewId, j_2 nodeInfo) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.a;
        CharSequence charSequence = "";
        // Any id other than 1 gets an empty description and the Chip.G bounds; no action or
        // enabled state is set for it.
        if (virtualViewId != 1) {
            accessibilityNodeInfo.setContentDescription(charSequence);
            accessibilityNodeInfo.setBoundsInParent(Chip.G);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            int descriptionRes = R$string.mtrl_chip_close_icon_content_description;
            // TextUtils.isEmpty treats null and empty text alike. In either case the format
            // argument stays the empty charSequence.
            if (!TextUtils.isEmpty(text)) {
                charSequence = text;
            }
            // The library's close-icon string is formatted with the chip text, then trimmed so no
            // stray whitespace remains when the text argument is empty.
            accessibilityNodeInfo.setContentDescription(context.getString(descriptionRes, charSequence).trim());
        }
        accessibilityNodeInfo.setBoundsInParent(Chip.b(chip));
        nodeInfo.b(m0.c_2.e);
        // The node's enabled state follows the chip's, so a disabled chip's close icon is reported
        // as disabled.
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }
}
