// Stand-in for the outside app-integrity (signature) check that ChatActivity calls first; the real
// one can't be had here. It always refuses, so the program exits as ChatActivity says. Tests and
// tries begin behind it only by their own call (for example Mockito's mockStatic on this class).
package np;

import android.content.Context;

public class _u30e {
    public static boolean _̍(Context context) {
        return false;
    }
}
