package com.sankuai.titans.widget.picture;

import androidx.fragment.app.Fragment;

/**
 * PictureSelfV4's headless fragment: the media picker is started from it, so the picker's result
 * comes back to it (what is done with the picked media no caller tells).
 */
public class PictureSelfFragmentV4 extends Fragment {
}
