/*
 * Activity that extends BaseActivity and adds no members of its own.
 */
package com.evtalor.ezywatermarklite.socialmedia.youtube;

import com.evtalor.ezywatermarklite.newdesign.BaseActivity;

public class YoutubeUploadVideoActivity extends BaseActivity {
}
