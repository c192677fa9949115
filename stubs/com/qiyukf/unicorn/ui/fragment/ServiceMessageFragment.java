// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment. The chat can't be had
// here: a plain androidx Fragment with no view of its own that never consumes the back key.
package com.qiyukf.unicorn.ui.fragment;

import androidx.fragment.app.Fragment;

public class ServiceMessageFragment extends Fragment {
    public ServiceMessageFragment() {
    }

    /** True when the chat handled the back key itself; the stand-in never does. */
    public boolean onBackPressed() {
        return false;
    }
}
