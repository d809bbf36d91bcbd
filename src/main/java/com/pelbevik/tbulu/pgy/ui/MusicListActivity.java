/*
 * Lets the user pick background music for a diary from a fixed list of five entries and preview
 * each choice through SoundService before saving. The diary, a mode string musicFlag and PlayFlag
 * come in as intent extras. Tapping a row records its music_id on the diary and posts a message to
 * MusicHandler, which starts the service with that id. "完成" saves the diary to DiaryDB and returns
 * it. Mode "1" hands back the chosen entry at once. Mode "2" first sends an update request when
 * the diary has a server did; otherwise it treats the diary as a draft. Leaving by back stops the
 * service unless PlayFlag is true.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.MusicEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.MusicListTemplateActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;
import com.pelbevik.tbulu.pgy.utils.CustomProgressDialog;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import java.util.ArrayList;

public class MusicListActivity extends MusicListTemplateActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ProtocolManager mPm;
	private AccountManager mAm;
	private SendManager mSm;
	private DialogViewContain mCreateDialog;
	private MusicEntry sltEntry;
	private DiaryEntry musicDiaryEntry;
	private ListView music_list; 
	private ArrayListAdapter<MusicEntry> mMusicEntryAdapter;
	private TripDB tripDB;
	/**
	 * Mode string: "1" returns the MusicEntry to DiarySettingActivity, and "2" returns the whole
	 * diary for DiaryDetailActivity. Any other value makes "完成" do nothing.
	 */
	private String musicFlag;
	private DiaryDB diaryDB;
	private Boolean PlayFlag;
    private ArrayList<MusicEntry> musicentry;
    private CustomProgressDialog progressDialog_custom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_setting);
		mPm = getManager(ProtocolManager.class);
		mAm = getManager(AccountManager.class);
		mSm = getManager(SendManager.class);
		tripDB = TripDB.getInstance(this); 
		diaryDB = DiaryDB.getInstance(this);
		musicDiaryEntry =  (DiaryEntry) getIntent().getSerializableExtra("diaryEntry");
		musicFlag  = (String) getIntent().getSerializableExtra("musicFlag"); 
		PlayFlag =((Boolean) getIntent().getSerializableExtra("PlayFlag"));
		mTitleBar.setTitle("选择音乐");
		mTitleBar.addItem(new BackItem(this,new View.OnClickListener() {//点击返回事件
			@Override
			public void onClick(View v) {
				if(!PlayFlag){  
					Intent intent = new Intent(MusicListActivity.this,SoundService.class);
					stopService(intent);
				} 
				MusicListActivity.this.finish();

			}
		}), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.addItem(new TextButtonItem(this, "完成", this), TitleBar.SIDE_TYPE.RIGHT);
		initMusicList();    //初始化音乐列表
	}
	/**
	 * Builds five fixed entries: "无" at index 0 with music_id -1, the stored value for no music,
	 * then the tracks whose music_id equals their index, 1 to 4.
	 */
	private void initMusicList() {
		musicentry = new ArrayList<MusicEntry>(); //音乐列表
		for (int i = 0; i < 5; i++) {
			MusicEntry musicTemp = new MusicEntry();
			musicTemp.music_id = i == 0 ? -1 : i; 
			switch (i) {
			case -1:
				musicTemp.music_name = "无";
				break;
			case 0:
				// 无；
				musicTemp.music_name = "无";
				break;
			case 1:
				musicTemp.music_name = "la la la la";
				break;
			case 2:
				musicTemp.music_name = "Chain Hang Low";
				break;
			case 3:
				musicTemp.music_name = "some where only we know";
				break;
			case 4:
				musicTemp.music_name = "free loop";
				break;
			}
			musicentry.add(musicTemp);
		}
		// A missing or zero music value is written back on the diary as 1. The first track then
		// becomes the default selection and is what gets saved if the user taps nothing.
		if (musicDiaryEntry.music == null || musicDiaryEntry.music == 0L) {
			musicDiaryEntry.music = 1L;
		}
		// Maps the stored value to a list index: -1 selects "无" at index 0, 1 to 4 select the same
		// index, and anything else falls to index 1. Example: music 3 selects index 3, "some where
		// only we know"; music 9 selects index 1.
		switch (musicDiaryEntry.music.intValue()) {
		case -1:
			sltEntry = musicentry.get(0);
			break;
		case 0:
		case 1:
			sltEntry = musicentry.get(1);
			break;
		case 2:
			sltEntry = musicentry.get(2);
			break;
		case 3:
			sltEntry = musicentry.get(3);
			break;
		case 4:
			sltEntry = musicentry.get(4);
			break;
		default:
			sltEntry = musicentry.get(1);
			break;
		}
		mMusicEntryAdapter = new MusicListAdapter(this);
		music_list = ((ListView)findViewById(R.id.music_list));
		music_list.setOnItemClickListener(this);
		music_list.setAdapter(mMusicEntryAdapter);
		mMusicEntryAdapter.setList(musicentry); 
	}
	@Override
	protected String getPageTag() {
		return "选择音乐界面";
	} 
	@Override
	public void onClick(View v) {
		final HttpAction mSubmitMusic;
		switch (v.getId()) {
		case R.id.tb_text_btn:
			// The diary's music field already holds the choice, set either by onItemClick or by
			// the default above.
			if(musicFlag.equals("1")){
				Intent intent = new Intent(MusicListActivity.this, DiarySettingActivity.class);
				intent.putExtra("musicItem", sltEntry);
				// In mode "1" the diary is saved here, but the result carries only the chosen
				// entry, not the diary.
				diaryDB.save(musicDiaryEntry);
				setResult(RESULT_OK, intent);
				sendBroadcast(new Intent("refence.db.list"));
				finish();
			}else if(musicFlag.equals("2")){
				// A non-null did means the diary exists on the server, so the change is sent there
				// before the diary is saved and returned.
				if(musicDiaryEntry.did != null){
					startProgressDialog();
					mSubmitMusic = new HttpAction(MethodType.UPDATE_DIARY_MUSIC, this);
					mSubmitMusic.putJson("did", musicDiaryEntry.did);
					mSubmitMusic.putJson("music", musicDiaryEntry.music);
					mSubmitMusic.setActionListener(new ActionListener<DiaryEntry>() {
						@Override
						public void onSuccess(DiaryEntry result, int subCode) {
							stopProgressDialog();
							showToastInfo("修改成功");
							Intent intent = new Intent(MusicListActivity.this, DiaryDetailActivity.class);
							intent.putExtra("entry", musicDiaryEntry);
							diaryDB.save(musicDiaryEntry);
							setResult(RESULT_OK, intent); 
							sendBroadcast(new Intent("refence.db.list"));
							finish();
						}
						
						@Override
						public void onFailure(int errCode, String message) {
							// On failure the change is still saved locally and returned with the
							// server's message as a toast, but no refresh broadcast is sent.
							stopProgressDialog() ;
							showToastInfo(message);
							Intent intent = new Intent(MusicListActivity.this, DiaryDetailActivity.class);
							intent.putExtra("entry", musicDiaryEntry);
							diaryDB.save(musicDiaryEntry);
							setResult(RESULT_OK, intent); 
							finish();
						}
					});
					mPm.submit(mSubmitMusic);
				}else{// 如果为草稿
					Intent intent = new Intent(MusicListActivity.this, DiaryDetailActivity.class);
					intent.putExtra("entry", musicDiaryEntry);
					diaryDB.save(musicDiaryEntry);
					setResult(RESULT_OK, intent); 
					sendBroadcast(new Intent("refence.db.list"));
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		sltEntry = (MusicEntry) v.getTag();
		// The int music_id is widened to the diary's long field; choosing "无" stores -1.
		musicDiaryEntry.music=(long) sltEntry.music_id;
		mMusicEntryAdapter.notifyDataSetChanged();
		// Message code 1 is the only code MusicHandler acts on; it starts playback of the row just
		// chosen.
		Message playMusicMessage = new Message();
		playMusicMessage.what = 1;
		MusicHandler.sendMessage(playMusicMessage);
	}
	private class MusicListAdapter extends ArrayListAdapter<MusicEntry> {
		public MusicListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicEntry item = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_music, null);
			}

			((TextView) convertView.findViewById(R.id.music_name)).setText(item.music_name);
			convertView.setTag(item);
			// music_id values are unique, -1 to 4, so at most one row is highlighted and checked.
			if (sltEntry != null && item.music_id  == sltEntry.music_id) {
				((TextView) convertView.findViewById(R.id.music_name)).setTextColor(getResources()
						.getColor(R.color.text_green));
				((ImageView) convertView.findViewById(R.id.music_sel)).setImageResource(R.drawable.check_sel_ck);
			} else {
				((TextView) convertView.findViewById(R.id.music_name)).setTextColor(getResources()
						.getColor(R.color.setting_tx_color));
				((ImageView) convertView.findViewById(R.id.music_sel)).setImageResource(0);
			}

			return convertView;
		}
	}  

	public Handler MusicHandler = new Handler()
    {@Override
        public void handleMessage(Message msg)
        {
        switch (msg.what)
        {
            case 1:
            	Intent intent=new Intent(MusicListActivity.this, SoundService.class);
				intent.putExtra("playing", true );//是否播放
				// The chosen id is read from sltEntry when the message is handled, so it is -1
				// when "无" was picked.
				intent.putExtra("MusicItem", sltEntry.music_id ); //音乐id
				MusicListActivity.this.startService(intent);
                break;
            default:
                break;
        }
        }
    };
    /**
     * Same lazy create, show, and null-on-dismiss pattern as the wait dialog in the other screens,
     * used here only around the update request.
     */
    private void startProgressDialog() {
		if (progressDialog_custom == null) {
			progressDialog_custom = CustomProgressDialog.createDialog(this);
			progressDialog_custom.setMessage("请稍等");
		}
		progressDialog_custom.show();
	}
	private void stopProgressDialog() {
		if (progressDialog_custom != null) {
			progressDialog_custom.dismiss();
			progressDialog_custom = null;
		}
	}
}
