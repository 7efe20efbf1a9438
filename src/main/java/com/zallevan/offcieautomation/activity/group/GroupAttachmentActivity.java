package com.zallevan.offcieautomation.activity.group;

import com.zallevan.offcieautomation.base.BaseActivity;

// TEMPORARY skeleton, replaced by issue 6's work.
public class GroupAttachmentActivity extends BaseActivity {
}
