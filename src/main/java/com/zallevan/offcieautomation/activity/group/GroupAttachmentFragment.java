package com.zallevan.offcieautomation.activity.group;

import android.app.Fragment;

// TEMPORARY skeleton, replaced by issue 6's work.
public class GroupAttachmentFragment extends Fragment {
	public void setToken(String token) {}
	public void setLang(String lang) {}
	public void setTeamId(int teamId) {}
}
