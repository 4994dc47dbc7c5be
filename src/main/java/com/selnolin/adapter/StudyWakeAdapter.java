/*
 * Shows alarm reminders (StudyWakeM.WakeData) as rows with time, date, title, content and an
 * on/off image. When a row is bound, a reminder whose date plus time has already passed is marked
 * old and switched off. A row whose alertstatus is "1" schedules an AlarmManager broadcast to
 * AlarmReceiver for that minute. Tapping the image toggles the status in the list entry. Switching
 * on posts status 1 through cancelWake, and switching off goes through closeAlert, which cancels
 * the alarm and posts 0. notifyDataSetChanged then rebinds the rows, which is where setAlert runs
 * for entries that are on. The status field carries the value each server request sends.
 */
package com.selnolin.adapter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.domain.StudyWakeM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.AlarmReceiver;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StudyWakeAdapter extends BaseAdapter {
    private AlarmManager alarmManager;
    private Context context;
    /**
     * Shared by every getView call and overwritten on each one, so it only refers to the row
     * currently being bound.
     */
    private ViewHolder holder = null;
    private LayoutInflater inflater;
    private List<StudyWakeM.WakeData> list;
    /**
     * The PendingIntent built by the most recent setAlert call.
     */
    private PendingIntent pi;
    /**
     * The alertstatus value that cancelWake sends. It is set before each cancelWake call, which
     * copies it before starting the background thread.
     */
    private int status;
    /**
     * The click handler sets this to 1 while a reminder is being switched on and back to 0 when
     * the handler ends. getView marks past reminders as old only while it is 0.
     */
    private int style = 0;


    /**
     * Receives cancelWake's outcome: what 0 when the server answers code "0", 1 when the response
     * is empty, and 2 with the server's "msg" text in obj otherwise.
     */
    Handler handler_Cancel = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };

    public StudyWakeAdapter(Context cont, List<StudyWakeM.WakeData> list) {
        this.context = cont;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        // Fetched once here and used by setAlert for every scheduled reminder.
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Writes isFirstNao = true to preferences every time an adapter is built.
        PreferencesUtils.putBoolean(context, "isFirstNao", true);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_study_wake, null);
            this.holder = new ViewHolder();
            this.holder.tv_Time = (TextView) convertView.findViewById(R.id.study_wake_tv_time);
            this.holder.tv_Date = (TextView) convertView.findViewById(R.id.study_wake_tv_date);
            this.holder.tv_Title = (TextView) convertView.findViewById(R.id.study_wake_tv_title);
            this.holder.tv_Content = (TextView) convertView.findViewById(R.id.study_wake_tv_content);
            this.holder.iv = (ImageView) convertView.findViewById(R.id.study_wake_iv);

            convertView.setTag(this.holder);
        }
        this.holder = (ViewHolder) convertView.getTag();
        this.holder.tv_Time.setText(this.list.get(position).getAlerttime());

        this.holder.tv_Date.setText(this.list.get(position).getAlertdate());
        this.holder.tv_Title.setText(this.list.get(position).getTitle());
        this.holder.tv_Content.setText(this.list.get(position).getContent());

        // Date and time are joined with no separator. This matches the pattern below, where
        // yyyy-MM-dd runs straight into HH:mm.
        String data = new StringBuilder(String.valueOf(this.list.get(position).getAlertdate())).append(this.list.get(position).getAlerttime()).toString();
        Log.i("data", data);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        try {
            // A parse failure falls into the empty catch and leaves the entry unchanged. A past
            // time flips the entry to old and status "0", so the row draws as closed and the check
            // below does not schedule it.
            if (sdf.parse(data).getTime() < Calendar.getInstance().getTimeInMillis()) {
                if (this.style == 0) {
                    ((StudyWakeM.WakeData) this.list.get(position)).setIsold(1);
                    ((StudyWakeM.WakeData) this.list.get(position)).setAlertstatus("0");
                    this.style = 0;
                }
                Log.i("status", this.list.get(position).getAlertstatus());
            }
        } catch (Exception e) {
        }
        this.holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An off reminder that is already old cannot be switched on. A toast says the
                // chosen alarm time is in the past, and nothing else changes.
                if (list.get(position).getAlertstatus().equals("0")) {
                    if (list.get(position).getIsold() == 1) {
                        Toast.makeText(context, "所选闹钟为过去的时间", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        style = 1;
                        status = 1;
                        // Status "1" is written into the entry before the server request. The
                        // rebind triggered below sees it and calls setAlert for this reminder.
                        list.get(position).setAlertstatus("1");
                        cancelWake(position);
                    }
                } else {
                    // Status "0" is set before closeAlert, so the next bind draws the closed image
                    // and does not reschedule.
                    list.get(position).setAlertstatus("0");
                    status = 0;
                    closeAlert(position);
                }
                // Rebinds the visible rows so the icon and the scheduling follow the new status.
                notifyDataSetChanged();
                style = 0;
            }
        });
        // Every bind of an enabled row calls setAlert, so scrolling reschedules it. Because the
        // PendingIntent for a reminder id is reused, AlarmManager.set replaces that reminder's
        // earlier alarm instead of adding a second one.
        if (this.list.get(position).getAlertstatus().equals("1")) {
            this.holder.iv.setBackgroundResource(R.drawable.open);
            Log.i("position", new StringBuilder(String.valueOf(position)).toString());


            setAlert(position);

        } else {
            this.holder.iv.setBackgroundResource(R.drawable.close);
        }
        return convertView;
    }

    /**
     * Cancels the alarm of the reminder with this id, the PendingIntent setAlert makes for it.
     */
    public static void cancelAlarm(Context context, String id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getBroadcast(context, Integer.valueOf(id), new Intent(context, AlarmReceiver.class), 0));
    }

    /**
     * Cancels the reminder's alarm, posts status 0 to the server and shows a cancel-success toast.
     * It then resets the preference keyed by this position to 0, so the next setAlert for this
     * position shows its success toast again.
     */
    protected void closeAlert(int position) {
        cancelAlarm(context, list.get(position).getId());
        this.status = 0;
        cancelWake(position);

        PromptManager.showToast(context, "闹钟取消成功");

        PreferencesUtils.putInt(context, position + "", 0);
    }

    /**
     * 向服务器提交闹钟状态
     */
    private void cancelWake(final int position) {
        final int alertStatus = status;
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Glory.clockChange");
                    // The id is a string parsed here. A non-numeric id throws inside the try, so
                    // no request is sent and no handler message is posted.
                    params.put("id", Integer.valueOf(list.get(position).getId()));
                    params.put("alertstatus", alertStatus);

                    // A GET to HttpIp.Ip_Base carrying the service name, the reminder id and the
                    // copied status.
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Cancel.sendEmptyMessage(1);
                    } else {
                        // The reply is expected to be an object whose "data" object holds a "code"
                        // and a "msg". A missing key throws and ends in the empty catch.
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        String code = job.getString("code").toString();

                        if (code.equals("0")) {
                            handler_Cancel.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Cancel.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @SuppressLint("SimpleDateFormat")
    protected void setAlert(int position) {
        // The extras are added only when time and title are non-empty.
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (!TextUtils.isEmpty(list.get(position).getAlerttime())) {
            intent.putExtra("time", list.get(position).getAlerttime());
        }
        if (!TextUtils.isEmpty(list.get(position).getTitle())) {
            intent.putExtra("title", list.get(position).getTitle());
        }
        // The reminder's id is the request code, so each reminder has its own PendingIntent. With
        // flags 0 an existing one for that reminder is reused, and its extras are not updated.
        pi = PendingIntent.getBroadcast(context, Integer.valueOf(list.get(position).getId()), intent, 0);


        Calendar currentTime = Calendar.getInstance();
        // c starts at the current time. Year through minute are overwritten and seconds and
        // milliseconds are cleared, so it fires at the start of the configured minute.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        String data = new StringBuilder(String.valueOf(list.get(position).getAlertdate())).append(list.get(position).getAlerttime()).toString();
        Log.i("data", data);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        try {
            // currentTime is reused to hold the parsed reminder moment. A ParseException skips
            // scheduling and just prints the trace.
            currentTime.setTimeInMillis(sdf.parse(data).getTime());
            c.set(currentTime.get(Calendar.YEAR),
                    currentTime.get(Calendar.MONTH),
                    currentTime.get(Calendar.DAY_OF_MONTH),
                    currentTime.get(Calendar.HOUR_OF_DAY),
                    currentTime.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);

            // The success toast shows once per row position, not per reminder id. The flag is
            // stored under the position as a string and cleared again by closeAlert.
            if (PreferencesUtils.getInt(context, position + "", 0) == 0) {
                PromptManager.showToast(context, "设置成功");
                PreferencesUtils.putInt(context, position + "", 1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches one row's child views in the row's tag.
     */
    public class ViewHolder {
        private ImageView iv;
        private TextView tv_Content;
        private TextView tv_Date;
        private TextView tv_Time;
        private TextView tv_Title;


        public ViewHolder() {
        }
    }
}
