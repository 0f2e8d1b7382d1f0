// Stand-in for the game's native library libcocos2dcpp: a Robolectric shadow of naomic whose
// Purchases(int) keeps the purchase numbers the game was given, in order.
package org.cocos2dx.lib;

import com.norsalio.hero_wars.naomic;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(naomic.class)
public class ShadowNaomic extends ShadowActivity {
    public static final List<Integer> purchases = new ArrayList<>();

    @Implementation
    protected static void Purchases(int purchasenum) {
        purchases.add(purchasenum);
    }
}
