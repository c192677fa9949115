/*
 * Collect names with permission(), then request() checks each one. If none is missing, or the
 * context is not an Activity, answer() reports at once from the current grant state. Otherwise a
 * ProxyFragment holding the callback and the missing names is added to the activity; it asks
 * Android when attached and, in its result callback, removes itself and calls answer() with those
 * names. answer() splits names into granted and denied and always ends with onProxyFinish.
 */
package cn.evmevex.support.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: permissions already granted are answered at once, the others are asked for
 * through a headless fragment of the activity.
 */
public class PermissionKit {
    /** Whether an explanation dialog may be shown before asking; this kit asks directly. */
    public static boolean enablePermissionDialog = true;

    /**
     * Duplicates are kept, and each copy is checked and reported.
     */
    private final List<String> permissions = new ArrayList<>();

    public static PermissionKit with() {
        return new PermissionKit();
    }

    public PermissionKit permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(Context context, IPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty() || !(context instanceof Activity)) {
            // Reports all configured names, not just the missing ones; a non-Activity context with
            // missing permissions gets onDenied with no prompt.
            answer(context, permissions.toArray(new String[0]), callback);
            return;
        }
        ProxyFragment fragment = new ProxyFragment();
        fragment.callback = callback;
        // Holds only the missing names, so names already granted are left out of the later answer.
        fragment.requested = missing.toArray(new String[0]);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "permission_kit").commitAllowingStateLoss();
    }

    static void answer(Context context, String[] asked, IPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : asked) {
            (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(p);
        }
        // all is true only when nothing was denied; never is always passed as false.
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, false);
        callback.onProxyFinish();
    }

    /** Asks for the permissions and answers once Android has the user's choice. */
    public static class ProxyFragment extends Fragment {
        IPermissionCallback callback;
        String[] requested;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (requested != null) requestPermissions(requested, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Grant state is read fresh from the activity; the results array is not used.
            answer(activity, requested, callback);
        }
    }
}
