/*
 * Edits an existing task, received under "task" with its team under "group", and posts the changes
 * to the server. onClick and onActivityResult handle the edits: receivers come from the contact
 * picker, times from a date picker, the team from the group list and the state from a dialog. Some
 * values live in views rather than fields: the time views' tags hold milliseconds as Long, the
 * state view's tag holds the state code, and the progress label mirrors the seek bar.
 * atempSaveTask checks the form and copies everything into mTask, and saveTask sends it.
 */
package com.zallevan.offcieautomation.activity.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactTaskSelectActivity;
import com.zallevan.offcieautomation.activity.group.GroupListActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.send.Task;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.DateTimePickerDialog;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 修改任务
 * 
 */
public class UpdateTaskActivity extends BaseActivity implements View.OnClickListener
{
    
    /**
     * Inflates the receiver name chips that addContactToGroup adds.
     */
    private LayoutInflater mInflater;
    
    private MessageViewGroup recViewGroup;
    
    /**
     * Request body filled at save time. initValues seeds its state from the task, and the state
     * dialog can replace that state later.
     */
    protected Task mTask;
    
    /**
     * Request code for the team picker, which the task group row opens.
     */
    private static final int REQUEST_CODE_SELECT_REPEAT = 10;
    
    private static final int REQUEST_CODE_ADD_RECEVER = 20;
    
    /**
     * 选择的接收人组
     */
    private List<Contacts> recContactsList = new ArrayList<Contacts>();
    
    /**
     * Comma-joined ids of the receivers, rebuilt by updateReceivers.
     */
    private String recIds;
    
    private EditText nameEditText;
    
    private EditText contentEditText;
    
    private TextView startTimeView, endTimeView;
    
    private RelativeLayout recGroupContainer;
    
    /**
     * Task being edited, from the "task" extra. initValues and atempSaveTask read its fields.
     */
    private GroupTaskReview taskReview;
    
    private TextView grouptv;
    
    private RelativeLayout grouply;
    
    private RelativeLayout stately;
    
    private TextView statetv;
    
    private EditText hourset;
    
    private SeekBar progresssb;
    
    private TextView progresstv;
    
    /**
     * Team now chosen. It starts from the "group" extra and is replaced when the team picker
     * returns.
     */
    private GroupList grouplist;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_task);
        initToolBar(getString(R.string.update_task_title_text));
        // Both extras are read before initViews and initValues run, because those methods depend
        // on them.
        taskReview = (GroupTaskReview)getIntent().getSerializableExtra("task");
        grouplist = (GroupList)getIntent().getSerializableExtra("group");
        mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        mTask = new Task();
        initViews();
        initValues();
    }
    
    /**
     * Both toolbar buttons go to this activity's onClick: the left one finishes, and the right
     * one, labelled save, runs atempSaveTask.
     */
    protected void initToolBar(String toolbarTitle)
    {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(toolbarTitle);
        ToolBar.left_btn.setOnClickListener(this);
        ToolBar.right_text_btn.setText(R.string.save);
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setOnClickListener(this);
    }
    
    private void initViews()
    {
        nameEditText = (EditText)findViewById(R.id.name_et);
        contentEditText = (EditText)findViewById(R.id.content_et);
        
        recViewGroup = new MessageViewGroup(this);
        recGroupContainer = (RelativeLayout)findViewById(R.id.reciever_group_container);
        recGroupContainer.addView(recViewGroup);
        findViewById(R.id.add_receiver_iv).setOnClickListener(this);
        
        startTimeView = (TextView)findViewById(R.id.start_value_tv);
        endTimeView = (TextView)findViewById(R.id.end_value_tv);
        
        // 任务组
        grouply = (RelativeLayout)findViewById(R.id.task_group_ly);
        grouptv = (TextView)findViewById(R.id.group_name_tv);
        // 任务状态
        stately = (RelativeLayout)findViewById(R.id.task_state_ly);
        statetv = (TextView)findViewById(R.id.task_state_tv);
        stately.setOnClickListener(this);
        grouply.setOnClickListener(this);
        
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        
        hourset = (EditText)findViewById(R.id.workinghours_et);
        progresssb = (SeekBar)findViewById(R.id.progress_seekbar);
        progresstv = (TextView)findViewById(R.id.progress_number_tv);
        progresssb.setOnSeekBarChangeListener(progressSeekBarChange);
        
    }
    
    /**
     * Fills the form only when a task was passed in.
     */
    protected void initValues()
    {
        // 填充任务详情
        if (null != taskReview)
        {
            // 任务组人
            List<Contacts> defaultRecs = taskReview.getPartners();
            updateReceivers(defaultRecs);
            nameEditText.setText(taskReview.getName());
            contentEditText.setText(taskReview.getDesc());
            
            mTask.setState(String.valueOf(taskReview.getState()));
            String[] array = getResources().getStringArray(R.array.task_state);
            // States are numbered from 1, so state 1 shows the first entry of the task_state
            // array.
            statetv.setText(array[taskReview.getState() - 1]);
            String startTimeString = TimeUtil.getDateWeekTime(taskReview.getStarttime());
            
            String endTimeString = TimeUtil.getDateWeekTime(taskReview.getEndtime());
            
            startTimeView.setText(startTimeString);
            // The raw millisecond values are kept as tags, because setTime and atempSaveTask read
            // the times from the tags rather than from the formatted text.
            startTimeView.setTag(taskReview.getStarttime());
            endTimeView.setText(endTimeString);
            endTimeView.setTag(taskReview.getEndtime());
            long sTime = (Long)startTimeView.getTag();
            long eTime = (Long)endTimeView.getTag();
            // When the end comes before the start, the method stops after the toast and leaves the
            // team name, hours and progress fields unfilled.
            if (eTime < sTime)
            {
                Util.sendToast(this, R.string.meeting_cycle_alert);
                return;
            }
            grouptv.setText(grouplist.getName());
            // 工时
            hourset.setText(taskReview.getWorking_hours() + "");
            // 进度
            progresssb.setProgress(taskReview.getProgress());
        }
    }
    
    /**
     * 进度条监听
     */
    private SeekBar.OnSeekBarChangeListener progressSeekBarChange = new SeekBar.OnSeekBarChangeListener()
    {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Keeps the progress label in step with the bar. atempSaveTask parses the progress
            // from this label, not from the bar.
            progresstv.setText(String.valueOf(seekBar.getProgress()));
        }
    };
    
    /**
     * 更新任务的接收人，, 并重绘界面
     * 
     * @param newRecList
     */
    private void updateReceivers(List<Contacts> newRecList)
    {
        // A null list leaves the current receivers and chips unchanged.
        if (newRecList != null)
        {
            if (recContactsList == null)
            {
                recContactsList = new ArrayList<Contacts>();
            }
            else
            {
                // The list is cleared and refilled in place, so the list each chip's click handler
                // holds is the same one the form saves from.
                recContactsList.clear();
            }
            recContactsList.addAll(newRecList);
            
            recIds = updateIds(recContactsList);
            // The chips are rebuilt from scratch so the view matches the new list exactly.
            recViewGroup.removeAllViews();
            for (final Contacts contacts : recContactsList)
            {
                addContactToGroup(contacts, recViewGroup, recContactsList);
            }
        }
    }
    
    /**
     * 拼装成id串
     * 
     * @param contactList
     * @return
     */
    private String updateIds(List<Contacts> contactList)
    {
        // Puts a comma before each id and drops the first character. Ids 3 and 7 give ",3,7" and
        // then "3,7"; a null or empty list gives an empty string.
        String idsTemp;
        if (contactList == null || contactList.size() == 0)
        {
            idsTemp = "";
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            for (Contacts contacts : contactList)
            {
                sb.append(",").append(contacts.getId());
            }
            idsTemp = sb.substring(1);
        }
        return idsTemp;
    }
    
    /**
     * @param contacts
     * @param viewGroup
     */
    private void addContactToGroup(final Contacts contacts, final MessageViewGroup viewGroup,
        final List<Contacts> contactsList)
    {
        // Each chip is one inflated name view. Tapping it removes the contact from the list and
        // the chip from the group.
        final TextView nameView = (TextView)mInflater.inflate(R.layout.task_name_view, null);
        nameView.setText(contacts.getName());
        nameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the first contact with a matching id is removed, and the loop breaks right
                // after, so the list does not change while iteration goes on. Removal leaves
                // recIds as it was; saving and opening the picker rebuild the ids from the list
                // itself.
                for (Contacts cont : contactsList)
                {
                    if (cont.getId().equals(contacts.getId()))
                    {
                        contactsList.remove(cont);
                        break;
                    }
                }
                
                viewGroup.removeView(nameView);
            }
        });
        viewGroup.addView(nameView);
    }
    
    @Override
    public void onClick(View view)
    {
        // One bundle is made per click, and only the picker launches fill it.
        Bundle bundle = new Bundle();
        switch (view.getId())
        {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            
            case R.id.add_receiver_iv:
                // The id of the team now chosen is concatenated into a string, so it is never null.
                // A team id of 0 blocks the contact picker and shows a toast instead.
                String groupId = grouplist.getId() + "";
                if (groupId != null && !"0".equals(groupId))
                {
                    // The team id goes under "mTask" and the current receiver ids under "ids".
                    bundle.putString("mTask", groupId);
                    bundle.putString("ids", updateIds(recContactsList));
                    JumpToActivityForResult(ContactTaskSelectActivity.class, bundle, REQUEST_CODE_ADD_RECEVER);
                }
                else
                {
                    Util.sendToast(this, R.string.daily_group_alert);
                }
                break;
            
            case R.id.start_value_tv:
                setTime(startTimeView);
                break;
            
            case R.id.end_value_tv:
                setTime(endTimeView);
                break;
            // 任务所属团队
            case R.id.task_group_ly:
                // Passes flag "1" to the group list. The result comes back in onActivityResult
                // under REQUEST_CODE_SELECT_REPEAT.
                bundle.putString("flag", "1");
                JumpToActivityForResult(GroupListActivity.class, bundle, REQUEST_CODE_SELECT_REPEAT);
                break;
            
            case R.id.toolbar_right_button:
                atempSaveTask();
                break;
            
            case R.id.task_state_ly:
                popupNewStateWindow();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * The checks run in this order and stop at the first failure with its toast: blank name, no
     * receivers, name over 60 chars, blank content after trimming, content over 1000 chars, end
     * before start.
     */
    private void atempSaveTask()
    {
        String name = nameEditText.getText().toString();
        if (StringUtil.isBlank(name))
        {
            Util.sendToast(this, R.string.task_name_null_error);
        }
        else
        {
            String content = contentEditText.getText().toString();
            // getNames serves here only to check whether there are any receivers.
            String receivers = getNames(recContactsList);
            if (StringUtil.isBlank(receivers))
            {
                Util.sendToast(this, R.string.task_receiver_null_error);
            }
            else if (name.length() > 60)
            {
                Util.sendToast(this, R.string.task_name_error);
            }
            else if (StringUtil.isBlank(content.trim()))
            {
                Util.sendToast(this, R.string.task_content_null_error);
            }
            else if (content.length() > 1000)
            {
                Util.sendToast(this, R.string.task_target_error);
            }
            else
            {
                long startTime = (Long)startTimeView.getTag();
                long endTime = (Long)endTimeView.getTag();
                if (endTime < startTime)
                {
                    Util.sendToast(this, R.string.meeting_cycle_alert);
                }
                else
                {
                    if (statetv.getTag() != null)
                    {
                        // A state picked in the dialog replaces the one taken from the task in
                        // initValues.
                        mTask.setState(statetv.getTag() + "");
                    }
                    
                    long hours = 0;
                    int pro = 0;
                    // Both values are parsed in one try block, progress first. If hours fails to
                    // parse, hours stays 0 and the progress is kept.
                    try
                    {
                        pro = Integer.parseInt(progresstv.getText().toString());
                        hours = Long.parseLong(hourset.getText().toString());
                    }
                    catch (Exception e)
                    {
                    }
                    // Hours outside 0 to 99999 end the save with no toast and no request.
                    if (hours < 0 || hours > 99999)
                    {
                        return;
                    }
                    
                    mTask.setWorking_hours(hours);
                    mTask.setProgress(pro);
                    
                    mTask.setName(name);
                    mTask.setId(taskReview.getId() + "");
                    mTask.setContent(content);
                    mTask.setStartTime(startTime);
                    mTask.setEndTime(endTime);
                    // 任务人
                    mTask.setUsersIds(updateIds(recContactsList));
                    mTask.setToken(token);
                    mTask.setLang(langString);
                    mTask.setAuthorId(PrefName.getId() + "");
                    mTask.setAuthorname(taskReview.getAuthor().getUsername());
                    
                    // 任务组
                    mTask.setTeamId(grouplist.getId());
                    
                    // The team id set just above comes from grouplist, which the team picker
                    // replaces, so it matches the team shown. saveTask also shows the progress
                    // dialog before it sends.
                    saveTask(mTask);
                    showProgBar(getString(R.string.send_message_progress));
                }
            }
        }
    }
    
    /**
     * 保存任务
     * 
     * @param task
     */
    protected void saveTask(Task task)
    {
        // On success it shows a toast and finishes. On failure it shows the server's message; on
        // error it shows a fixed message and prints the error. Each path hides the dialog.
        RequestResult addTaskResult = new RequestResult()
        {
            
            @Override
            public void onSuccess(Object bean)
            {
                Util.sendToast(UpdateTaskActivity.this, R.string.save_task_successful);
                finish();
                hideProgBar();
            }
            
            @Override
            public void onFailure(CharSequence err)
            {
                Util.sendToast(UpdateTaskActivity.this, err);
                hideProgBar();
            }
            
            @Override
            public void OnErrorResult(CharSequence error)
            {
                Util.sendToast(UpdateTaskActivity.this, R.string.save_task_error);
                Util.print(error);
                hideProgBar();
            }
        };
        
        showProgBar(getString(R.string.send_message_progress));
        sendRequest(PrefName.getServerUrl() + "/taskhelper/task/updateTask", task, "postTaskFile", ProtocolType.ONETASK,
            addTaskResult);
    }
    
    /**
     * 设置时间.
     * 
     * @param view 时间view
     */
    private void setTime(final TextView view)
    {
        Calendar calendar = Calendar.getInstance();
        // Starts the picker at the time stored in the view's tag, so that tag must already hold a
        // Long.
        calendar.setTimeInMillis((Long)view.getTag());
        DateTimePickerDialog.ValueSetCallback callback = new DateTimePickerDialog.ValueSetCallback()
        {
            @Override
            public void setValue(Calendar calendar)
            {
                view.setText(TimeUtil.getDateWeekTime(calendar.getTimeInMillis()));
                // Sets the text and the tag together so the time shown and the value saved agree.
                view.setTag(calendar.getTimeInMillis());
            }
        };
        new DateTimePickerDialog(this, calendar, callback).show();
    }
    
    /**
     * Joins contact ids with semicolons and drops the trailing one. Ids 3 and 7 give "3;7;" and
     * then "3;7"; a null or empty list gives "".
     */
    private String getNames(List<Contacts> contactsList)
    {
        String moreName;
        if (contactsList == null)
        {
            moreName = "";
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            for (Contacts contacts : contactsList)
            {
                sb.append(contacts.getId()).append(";");
            }
            // An empty buffer has length 0 and is returned as it is, so no substring is taken from
            // it.
            if (sb.length() < 2)
            {
                moreName = sb.toString();
            }
            else
            {
                moreName = sb.substring(0, sb.length() - 1);
            }
        }
        return moreName;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker changes nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // 选择任务组
                case REQUEST_CODE_SELECT_REPEAT:
                    String name = data.getStringExtra("name");
                    // Takes the team id from the int extra "id", which defaults to 0, and also
                    // replaces grouplist from the "group" extra.
                    mTask.setTeamId(data.getIntExtra("id", 0));
                    grouplist = (GroupList)data.getSerializableExtra("group");
                    grouptv.setText(name);
                    break;
                 case REQUEST_CODE_ADD_RECEVER :
                     // The picker returns the whole new receiver list under "selectContactsList",
                     // and it replaces the current one.
                     List<Contacts> newRecList =
                     (List<Contacts>)data.getSerializableExtra("selectContactsList");
                     updateReceivers(newRecList);
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * 弹出新增状态dialog
     */
    private void popupNewStateWindow()
    {
        // Offers two choices: the first shows state_4 and stores code "1", and the second shows
        // state_2 and stores code "2". atempSaveTask reads the stored code.
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.state_4), getString(R.string.state_2)},
            new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case 0:
                            statetv.setText(R.string.state_4);
                            statetv.setTag("1");
                            break;
                        case 1:
                            statetv.setText(R.string.state_2);
                            statetv.setTag("2");
                            break;
                        default:
                            break;
                    }
                }
            }).show();
    }
}
