/*
 * Collects report filter criteria: team, a task within that team, author contacts, report type,
 * importance, and a start and end time. Each criterion keeps its value in a view tag, while a text
 * view shows it and a placeholder view is shown when nothing is chosen. Team, task and contacts
 * come back from picker activities through onActivityResult, keyed by request code. Type and
 * importance come from item dialogs, and times come from DateTimePickerDialog. Tapping a row picks
 * a value and tapping its text clears it. The toolbar confirm button runs saveFilter, which checks
 * that the end is not before the start, copies every tag into a FilterObj and opens
 * FilterReportActivity. A task can only be picked after a team, and a change of team clears the
 * task.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.DailyTaskActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.FilterObj;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.DateTimePickerDialog;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilterActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * 通过请求码来判断是从哪个Activity返回的
     */
    final public static int REQUEST_CODE_SELECT_GROUP = 10;
    /**
     * onActivityResult matches each code to decide how to read the returned extras.
     */
    final public static int REQUEST_CODE_ADD_RECEVER = 20;
    final public static int REQUEST_CODE_SELECT_TASK = 30;
	
	private RelativeLayout typely;
	private RelativeLayout importantly;

	/**
	 * typetv's tag is "" when no type is chosen, or 1 to 3 for the chosen type. importanttv's tag
	 * is "" when nothing is chosen, 1 for important and 0 for unimportant.
	 */
	private TextView typetv;
	private TextView importanttv;

	private RelativeLayout grouply;
	private RelativeLayout taskly;

	/**
	 * The tags start null, become an Integer id when picked, and are set to 0 when cleared. The
	 * group tag is also passed to the task and contact pickers.
	 */
	private TextView grouptv;
	private TextView tasktv;

    private TextView allGroup;
    private TextView allTask;
    private TextView allPersonal;
    private TextView allType;
    private TextView noSelectImp;

    /************************ 收讯人框 **************************/
    private List<Contacts> recContactsList = new ArrayList<Contacts>(); // 收讯人列表
    private MessageViewGroup recViewGroup = null; // 收讯人群组
    private RelativeLayout perGroupContainer;

    /************************ 开始时间 **************************/
    private TextView starttv;
    private RelativeLayout startly;

    /************************ 结束时间 **************************/
    private TextView endtv;
    private RelativeLayout endly;

    /**************************************************************/

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // Used by addContactToGroup to inflate one name chip per contact.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initToolBar(getString(R.string.work_time_line_filter_dialog_filter));
        initViews();
        initValues();
    }

    protected void initToolBar(String title) {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(title);
        // The listeners are attached through ToolBar's static button fields after the toolbar is
        // built. onClick routes them by the ids toolbar_left_back_btn and toolbar_right_button.
        ToolBar.left_btn.setOnClickListener(this);
        ToolBar.right_text_btn.setText(R.string.alert_ok_button_caption);
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setOnClickListener(this);
    }

    private void initViews() {
    	
    	grouply = (RelativeLayout) findViewById(R.id.filter_group_ly);
    	grouply.setOnClickListener(this);
    	
    	grouptv = (TextView) findViewById(R.id.group_name_tv);
    	grouptv.setOnClickListener(this);
        allGroup = (TextView) findViewById(R.id.group_name_tv1);

    	taskly = (RelativeLayout) findViewById(R.id.filter_task_ly);
    	taskly.setOnClickListener(this);
    	
    	tasktv = (TextView) findViewById(R.id.task_name_tv);
    	tasktv.setOnClickListener(this);
        allTask = (TextView) findViewById(R.id.task_name_tv1);

    	/************************ 收讯人 **************************/
        allPersonal = (TextView) findViewById(R.id.personal_tv1);
        recViewGroup = new MessageViewGroup(this);
        perGroupContainer = (RelativeLayout) findViewById(R.id.personal_group_container);
        perGroupContainer.addView(recViewGroup);
        findViewById(R.id.add_personal_iv).setOnClickListener(this);
        
        /************************ 类型 **************************/
    	typely = (RelativeLayout) findViewById(R.id.filter_type_ly);
    	typely.setOnClickListener(this);
        typetv = (TextView) findViewById(R.id.type_name_tv);
        typetv.setOnClickListener(this);
        // An empty-string tag makes saveFilter send "" for no type. The group and task tags start
        // null, so saveFilter would send the text "null" for them.
        typetv.setTag("");
        allType = (TextView) findViewById(R.id.type_name_tv1);
        
        /************************ 重要程度 **************************/
    	importantly = (RelativeLayout) findViewById(R.id.filter_important_ly);
    	importantly.setOnClickListener(this);
    	importanttv = (TextView) findViewById(R.id.important_name_tv);
    	importanttv.setOnClickListener(this);
        importanttv.setTag("");
        noSelectImp = (TextView) findViewById(R.id.important_name_tv1);
    	
    	/************************ 开始时间 **************************/
    	startly = (RelativeLayout) findViewById(R.id.start_time_ly);
    	endly = (RelativeLayout) findViewById(R.id.end_time_ly);
        starttv = (TextView) findViewById(R.id.start_time_tv);
        endtv = (TextView) findViewById(R.id.end_time_tv);
        startly.setOnClickListener(this);
        endly.setOnClickListener(this);
    }

    /**
     * The start defaults to TimeUtil.getMonthFirstDay and the end to the current time. Both tags
     * hold Long milliseconds, because setStartTime, setEndTime and saveFilter cast them back to
     * Long.
     */
    private void initValues() {
        // 获取日期
        long start = TimeUtil.getMonthFirstDay();
        long end = getDefaultEndTime().getTimeInMillis();
        String startTime = TimeUtil.getTimeZh(start);
        String endTime = TimeUtil.getTimeZh(end);
        starttv.setText(startTime);
        starttv.setTag(start);
        endtv.setText(endTime);
        endtv.setTag(end);
    }

    @Override
    public void onClick(View v) {
    	// A fresh bundle is made on each click, but only the picker launches fill and use it.
    	Bundle bundle = new Bundle();
        switch (v.getId()) {
        	/*************************************************/
        	case R.id.add_personal_iv: // 添加个人
                bundle.putSerializable("selectContactsList", (Serializable) recContactsList);
                bundle.putBoolean("isGroup", true); // 显示组织架构
                // The group tag is null until a group is picked: then no team is passed.
                if (grouptv.getTag() != null) {
                    bundle.putString("teamId", grouptv.getTag() + "");
                }
                JumpToActivityForResult(ContactSelectTabActivity.class, bundle, REQUEST_CODE_ADD_RECEVER);
        		break;
            case R.id.toolbar_left_back_btn: // 返回
        		finish();
        		break;

        	case R.id.type_name_tv: // 删除类型的值
        		typetv.setText("");
        		typetv.setTag("");
                allType.setVisibility(View.VISIBLE);
        		break;
            case R.id.group_name_tv: // 删除组织的值
                // The task belongs to the team, so clearing the team also clears the task. Both
                // tags become Integer 0, which the task row treats as having no team.
                grouptv.setTag(0);
                grouptv.setText("");
                tasktv.setTag(0);
                tasktv.setText("");
                allTask.setVisibility(View.VISIBLE);
                allGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.task_name_tv: // 删除任务的值
                tasktv.setTag(0);
                tasktv.setText("");
                allTask.setVisibility(View.VISIBLE);
            	break;
        	case R.id.filter_group_ly: // 部门
        		JumpToActivityForResult(GroupSelectOneActivity.class, bundle, REQUEST_CODE_SELECT_GROUP);
        		break;
        	case R.id.filter_task_ly: // 任务
                // A task can only be picked for a team. If the tag is null or "0", a toast asks
                // for a team first. Otherwise the tag's text is parsed back to an int team id.
                if (grouptv.getTag() != null && !"0".equals(grouptv.getTag() + "")) {
                    int tag = Integer.parseInt(grouptv.getTag() + "");
                    bundle.putInt("teamId", tag);
                    JumpToActivityForResult(DailyTaskActivity.class, bundle, REQUEST_CODE_SELECT_TASK);
                } else {
                    Util.sendToast(this, getString(R.string.daily_group_alert));
                }
        		break;
        	case R.id.filter_type_ly: // 类型
	            popupTypeWindow();
        		break;
        	case R.id.filter_important_ly: // 重要程度
	            popupImportantWindow();
        		break;
        	case R.id.important_name_tv: // 删除重要程度的值
        		importanttv.setText("");
        		importanttv.setTag("");
                noSelectImp.setVisibility(View.VISIBLE);
        		break;
        	case R.id.start_time_ly: // 开始时间
	            setStartTime(starttv);
        		break;
        	case R.id.end_time_ly: // 结束时间
	            setEndTime(endtv);
        		break;
	        case R.id.toolbar_right_button: // 提交过滤条件，查询数据
		        saveFilter();
		        break;
        	default:
        		break;
        }
    }

    /**
     * 设置开始时间
     * 
     * @param view
     */
    private void setStartTime(final TextView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long) view.getTag());
        DateTimePickerDialog dialog = new DateTimePickerDialog(
                FilterActivity.this, calendar,true, new DateTimePickerDialog.ValueSetCallback() {
                    /**
                     * 设置选择好的时间
                     * @param calendar
                     */
                    @Override
                    public void setValue(Calendar calendar) {
                        view.setText(TimeUtil.getTimeZh(calendar.getTimeInMillis()));
                        // 将时间统一转换为00:00时间点
                        String sDate = TimeUtil.getDateWeek(calendar.getTimeInMillis());
                        sDate = sDate.split(" ")[0];
                        sDate = sDate + " 00:00";
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            long setStart = formatter.parse(sDate).getTime();
                            view.setTag(setStart);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 设置结束时间
     * 
     * @param view
     */
    private void setEndTime(final TextView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long) view.getTag());
        DateTimePickerDialog dialog = new DateTimePickerDialog(
                FilterActivity.this, calendar, true, new DateTimePickerDialog.ValueSetCallback() {
                    @Override
                    public void setValue(Calendar calendar) {
                        view.setText(TimeUtil.getTimeZh(calendar.getTimeInMillis()));
                        // 将时间戳存入 这个Tag
                        view.setTag(calendar.getTimeInMillis());

                    }
                });
        dialog.show();

    }

    /**
     * 默认的开始时间 ： 当前时间
     * @return 当前时间的Calendar对象
     */
    private Calendar getDefaultStartTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar;
    }

    /**
     * 默认的结束时间 ： 当前时间
     * @return 当前时间的Calendar对象
     */
    private Calendar getDefaultEndTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar;
    }


	   /**
     * 更新收讯人列表，并桌面显示
     * 
     * @param newRecList 新收讯人列表
     */
    private void updateReceivers(List<Contacts> newRecList) {
        if (newRecList == null) {
            return;
        }

        if (recContactsList == null) { // 为空时new出一个
            recContactsList = new ArrayList<Contacts>();
        } else { // 不为空时做清空动作
            recContactsList.clear();
        }

        recContactsList.addAll(newRecList); // 添加新的列表元素
        recViewGroup.removeAllViews(); // 清空个人联系人显示框

        for (Contacts entity : recContactsList) {
            addContactToGroup(entity, recViewGroup, recContactsList);
        }
    }

    /**
     * 更具插入的实体类得到所有ID字符串
     * 
     * @param contactList 收讯人对象列表
     * @return 返回组合之后的ID字符串
     */
    private String updateIds(List<Contacts> contactList) {
        // Joins the contact ids with commas, or returns "" for a null or empty list. For ids 3 and
        // 7, the buffer holds ",3,7" and substring(1) drops the leading comma to give "3,7".
        String ret = "";
        if ((contactList == null) || (contactList.size() == 0)) {
            return ret;
        }

        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : contactList) {
            sb.append(",").append(contacts.getId());
        }
        ret = sb.substring(1);
        return ret;
    }

    /**
     * 将个人添加到群中（个人列表）
     * 
     * @param entity 联系人对象
     * @param viewGroup 显示联系人的View
     * @param contactsList 联系人的集合
     */
    private void addContactToGroup(final Contacts entity, final MessageViewGroup viewGroup,
            final List<Contacts> contactsList) {
        // The chip is inflated with no parent and then added to the given MessageViewGroup.
        final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);
        nameView.setText(entity.getName());
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the first contact whose id matches the chip, and shows the placeholder
                // if none are left. The break right after remove ends the for-each before it reads
                // the changed list again. The chip view is removed even when no id matched.
                for (Contacts t : contactsList) {
                    if (t.getId().equals(entity.getId())) {
                        contactsList.remove(t);
                        if (contactsList == null || contactsList.size() < 1) {
                            allPersonal.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                viewGroup.removeView(nameView);
            }
        });

        viewGroup.addView(nameView);
        if (contactsList == null || contactsList.size() == 0) {
            allPersonal.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 保存过滤条件并进入查询结果页面
     */
    private void saveFilter() {
        // Both tags must still be Long values, which initValues and the time pickers always store.
        long theStart = (Long) starttv.getTag();
        long theEnd = (Long) endtv.getTag();

        if (theEnd < theStart) {
            Util.sendToast(FilterActivity.this, R.string.meeting_cycle_alert);
            return;
        }

        Bundle bundle = new Bundle();
        FilterObj filterObj = new FilterObj();
        // Each tag is turned into text with + "", so Integer 0 becomes "0" and the empty tags
        // become "".
        filterObj.setTeamdId(grouptv.getTag() + "");
        filterObj.setTaskId(tasktv.getTag() + "");
        filterObj.setAuthorUserLdapId(updateIds(recContactsList));
        filterObj.setWorkreportType(typetv.getTag() + "");
        filterObj.setImportant(importanttv.getTag() + "");
        filterObj.setStartTime(theStart + "");
        filterObj.setEndTime(theEnd + "");

        bundle.putSerializable("filterObj", filterObj);
        JumpToActivity(FilterReportActivity.class, bundle); // 进入该Activity
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers, or any other result code, change nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_SELECT_GROUP:
            String name = data.getStringExtra("name");
            // The id defaults to 0 when absent. If it differs from the current tag's text, the old
            // task no longer matches the team and is cleared. A null tag gives "", which never
            // equals the id's text, so the first pick always clears the task.
            int id = data.getIntExtra("id", 0);
            if(name != null && name.length() > 0){
                allGroup.setVisibility(View.GONE);
            }else{
                allGroup.setVisibility(View.VISIBLE);
            }
            String nowId = grouptv.getTag() != null ? (grouptv.getTag()).toString() : "";
            if(!nowId.equals(""+id)){
                tasktv.setTag(0);
                tasktv.setText("");
                allTask.setVisibility(View.VISIBLE);
            }
            grouptv.setTag(id);
            grouptv.setText(name);
            break;
        case REQUEST_CODE_SELECT_TASK:
            String taskname = data.getStringExtra("name");
            if (taskname != null && taskname.length() > 0) {
                allTask.setVisibility(View.GONE);
            } else {
                allTask.setVisibility(View.VISIBLE);
            }
            // The returned id is stored as is, and defaults to 0 when absent.
            int taskid = data.getIntExtra("id", 0);
            tasktv.setTag(taskid);
            tasktv.setText(taskname);
            break;
        case REQUEST_CODE_ADD_RECEVER:
            List<Contacts> newRecList = (List<Contacts>) data
                    .getSerializableExtra("selectContactsList");
            // The placeholder is hidden for a non-empty list and shown for an empty one.
            // updateReceivers replaces the chips either way, unless the list is null.
            if (newRecList != null && newRecList.size() > 0) {
                allPersonal.setVisibility(View.GONE);
            } else if (newRecList != null) {
                allPersonal.setVisibility(View.VISIBLE);
            }
            updateReceivers(newRecList);
            break;
        }
    }

    private void popupTypeWindow() {
	    new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.daily_type_0), getString(R.string.daily_type_1), getString(R.string.daily_type_2)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item positions 0 to 2 map to type tags 1 to 3. For example, choosing the
                        // second item stores 2.
                        switch (which) {
                            case 0:
                                typetv.setText(R.string.daily_type_0);
                                typetv.setTag(1);
                                allType.setVisibility(View.GONE);
                                break;
                            case 1:
                                typetv.setText(R.string.daily_type_1);
                                typetv.setTag(2);
                                allType.setVisibility(View.GONE);
                                break;
                            case 2:
                                typetv.setText(R.string.daily_type_2);
                                typetv.setTag(3);
                                allType.setVisibility(View.GONE);
                                break;
                            default:

                                break;
                        }
                    }
                }).show();
    }

    // 弹出重要程度菜单
    private void popupImportantWindow() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.filter_daily_important), getString(R.string.filter_daily_unimportant)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first item stores 1 and the second stores 0. The default, when no
                        // importance is picked, is the "" set in initViews and restored when the
                        // value is cleared.
                        switch (which) {
                            case 0:
                                importanttv.setText(R.string.filter_daily_important);
                                importanttv.setTag(1);
                                noSelectImp.setVisibility(View.GONE);
                                break;
                            case 1:
                                importanttv.setText(R.string.filter_daily_unimportant);
                                importanttv.setTag(0);
                                noSelectImp.setVisibility(View.GONE);
                                break;
                            default:

                                break;
                        }
                    }
                }).show();
    }
}
