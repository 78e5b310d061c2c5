/*
 * Shows a lookup screen: typing in the search box lists suggestions from FanYiTool.getLianXiang,
 * and tapping a suggestion or the button runs a lookup. Each lookup tries the local result first
 * and falls back to a network request behind a progress dialog. The returned FanYiModel is then
 * drawn into one of five layouts inside the scroll view. Rendering picks the layout from the
 * model's phonetics and web entries and from the current search box text, so the box is filled
 * with the looked-up word before rendering. findView must run before any lookup, because every
 * view field is bound there.
 */
package com.taldevo.fanyi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.fanyi.tool.FanYiTool;
import com.taldevo.fanyi.tool.FanYiTool.FanYiEvent;
import com.taldevo.fanyi.tool.FanYiTool.FanYiModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import weibo.Device;

public class ActFanyi extends ZuniActivity
{
	LinearLayout llZhongwenyuju;		//中文例句布局  总布局
	TextView tvZhongwen;				//例句原文
	ImageButton ibZhongwenCopy;			//复制例句原文
	TextView tvZhongwenYuju;			//例句译文
	TextView tvYinggwen;				//例句英文原文
	TextView tvYinggwenYuju;			//例句英文译文
	ImageButton ibYinggwenCopy;			//复制例句英文译文
	LinearLayout llYingwenyuju;			//英文例句布局总布局
	
	
	
	
	
	TextView tvZhongwenWord;			//中文单词原文
	LinearLayout llZhongwenAdd;			//中文单词点击  这里面添加textview
	LinearLayout llZhongwenWord;			//中文单词 点击总布局
	TextView tvYingwenWord;				//英文单词原文
	TextView tvUk;						//单词英式发音
	TextView tvUs;						//单词美式发音
	ImageButton ibYingwenWordCopy;		//复制英文单词原文
	TextView tvYingyuWordZhushi;			//单词英文注释
	ImageButton ibUk;					//播放英式声音
	ImageButton ibUs;					//播放美式声音
	LinearLayout llUk;					//英式发音布局
	LinearLayout llUs;					//美式发音布局
	LinearLayout llYingwenWord;			// 英文单词原文布局    
	
	
	TextView tvError;					//英文错误结果
	TextView tvErrorFanyi;				//查词失败结果
	ImageButton ibEorrCopy;				//错误复制
	LinearLayout llError;				//错误查词布局
	
	
	
	TextView tvDuanju;			//相关短句
	TextView tvDuanjuLine;		//分线
	TextView tvDuanjuInfo;		//短句内容
	ScrollView scFanyi;			//查词内容展现布局 隐藏
	
	ListView lvFanyi;				//翻译listview
	Button btFanyi;				//查词
	EditText etSearch;			//查词键盘
	
	/**
	 * Replaced on every text change; FanyiAdapter and the item click both read it by position, so
	 * it always matches the rows currently shown.
	 */
	ArrayList<String> lists = new ArrayList<String>();	//查询联想词语
	String strHuanHangFu="\n";						//换行符号
	/**
	 * Built from the model's web entries during each render; reset to empty at the start of
	 * setFanyiModel(model, type).
	 */
	String strFanyi = "";							 //返回结果    分段
	/**
	 * Collects phonetics and explanations for a word, or the single sentence for sentence layouts;
	 * reset on every render.
	 */
	String strSave ="";								//分享保存内容
	/**
	 * Read from the "anim" intent extra and used to choose the same transition pair on entry and
	 * on back.
	 */
	boolean isAnim;
	/**
	 * Created only for network lookups and dismissed in the lookup callback, whatever the result.
	 */
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isCancelTranslation=true;
		// When the caller passes no "anim" extra this is false, which selects the horizontal
		// transition.
		isAnim = getIntent().getBooleanExtra("anim", false);
		
		if(isAnim)
		{
			overridePendingTransition(R.anim.fanyi_in, R.anim.fanyi_out);
		}else
		{
			overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
		}
		
		setContentView(R.layout.activity_fanyi);
		findView();
		
		
		
		// A non-empty "word" extra, as sent when a Chinese explanation row is tapped, is looked up
		// at once; otherwise the keyboard is requested 500 ms later instead of during onCreate.
		if(getIntent().getStringExtra("word")!=null&&!getIntent().getStringExtra("word").equals(""))
		{
			KeyBoardCancle();
			getDBOrNetword(getIntent().getStringExtra("word"));

		}else
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					 InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
					 inputManager.showSoftInput(etSearch, 0);  
				}
			}, 500);
			
		}
		
		
		
	}

	
	
	/**
	 * Binds every view field and attaches the back, search and clear listeners; the lookup methods
	 * rely on these fields being set.
	 */
	void findView()
	{
		// 返回键
		findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				KeyBoardCancle();
				onBackPressed();
			}
		});
		
		
		lvFanyi = (ListView)findViewById(R.id.lv_fanyi);
		btFanyi = (Button)findViewById(R.id.bt_fanyi);
		etSearch = (EditText)findViewById(R.id.et_fanyisearch);
		
		etSearch.addTextChangedListener(etWatcher);
		
		
		
		btFanyi.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FanYiTool.closeSound();
				// The trimmed text is only used for the emptiness check, so whitespace-only input
				// shows the toast, while the untrimmed text is what gets looked up.
				if(etSearch.getText()!=null&&!etSearch.getText().toString().trim().equals(""))
				{
					MobclickAgent.onEvent(getApplicationContext(), "cc_7");
					
					KeyBoardCancle();
					getDBOrNetword(etSearch.getText().toString());

				}else
				{
					
					Toast.makeText(ActFanyi.this, getResources().getString(R.string.fy_为空), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		//第一层层布局内容
		scFanyi = (ScrollView)findViewById(R.id.sc_fanyi);
		
		
		
			//不同布局
		
		
		tvDuanju = (TextView)findViewById(R.id.tv_duanju);
		
		tvDuanjuInfo = (TextView)findViewById(R.id.tv_duanju_info);
		
		tvDuanjuLine = (TextView)findViewById(R.id.tv_duanju_line);
		

		
		tvZhongwen = (TextView)findViewById(R.id.tv_zhongwenyuju_yuanju);
		tvZhongwenYuju = (TextView)findViewById(R.id.tv_zhongwenyuju_word);
		ibZhongwenCopy = (ImageButton)findViewById(R.id.ib_zhongwenyuju_copy);
		llZhongwenyuju = (LinearLayout)findViewById(R.id.ll_zhongwenyuju);
		tvYinggwen = (TextView)findViewById(R.id.tv_yingwenyuju_yuanju);
		tvYinggwenYuju = (TextView)findViewById(R.id.tv_yingwenyuju_word);
		ibYinggwenCopy = (ImageButton)findViewById(R.id.ib_yingwenyuju_copy);
		llYingwenyuju = (LinearLayout)findViewById(R.id.ll_yingwenyuju);
		
		tvZhongwenWord = (TextView)findViewById(R.id.tv_zhongwenWord_yuanju);
		llZhongwenAdd = (LinearLayout)findViewById(R.id.ll_zhongwenWord_add);
		llZhongwenWord = (LinearLayout)findViewById(R.id.ll_zhongwenWord);
		tvYingwenWord = (TextView)findViewById(R.id.tv_yingwenword_word);
		tvUk = (TextView)findViewById(R.id.tv_uk);
		tvUs = (TextView)findViewById(R.id.tv_us);
		ibYingwenWordCopy = (ImageButton)findViewById(R.id.ib_yingwenword_copy);
		tvYingyuWordZhushi = (TextView)findViewById(R.id.tv_yingwenword_zhushi);
		ibUk = (ImageButton)findViewById(R.id.ib_uk);
		ibUs = (ImageButton)findViewById(R.id.ib_us);
		llUk = (LinearLayout)findViewById(R.id.ll_uk);
		llUs = (LinearLayout)findViewById(R.id.ll_us);
		llYingwenWord = (LinearLayout)findViewById(R.id.ll_yingwenWord);
		

		
		tvError = (TextView)findViewById(R.id.tv_Error_yuanju);
		tvErrorFanyi = (TextView)findViewById(R.id.tv_Error_fanyi);
		ibEorrCopy = (ImageButton)findViewById(R.id.ib_error_copy);
		llError = (LinearLayout)findViewById(R.id.ll_Error);
		
		

		findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KeyBoardCancle();
				FanYiTool.closeSound();
				scFanyi.setVisibility(View.GONE);
				lvFanyi.setVisibility(View.GONE);
				// The watcher is detached while the box is cleared, so clearing does not start a
				// suggestion lookup for the empty string.
				etSearch.removeTextChangedListener(etWatcher);
				etSearch.setText("");
				etSearch.addTextChangedListener(etWatcher);
			}
		});
		
		
		
	}
	
	/**
	 * 显示listview
	 * keyword查询键
	 * */
	void ShowListView(String keyword)
	{
		// The result area is hidden so that only the suggestion list or nothing is visible while
		// typing.
		scFanyi.setVisibility(View.GONE);

		lists = FanYiTool.getLianXiang(ActFanyi.this, keyword);
		
		// A null or empty suggestion list hides the list view instead of showing an empty one.
		if(lists!=null&&lists.size()>0)
		{
			lvFanyi.setVisibility(View.VISIBLE);
			// A new adapter is created on each call, reading the lists field that was just
			// replaced.
			lvFanyi.setAdapter(new FanyiAdapter());
			lvFanyi.setDividerHeight(0);
			lvFanyi.setCacheColorHint(0);
			lvFanyi.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					//点击事件
					MobclickAgent.onEvent(getApplicationContext(), "cc_7");
					
					KeyBoardCancle();
					// position indexes the current lists, which is the same list the adapter is
					// drawing.
					getDBOrNetword(lists.get(position));
					
				}
			});
		}else
		{
			lvFanyi.setVisibility(View.GONE);
		}
	}
	
	TextWatcher etWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(final Editable s)
		{
			FanYiTool.closeSound();
			// The suggestion lookup is posted as a message to a Handler on the current thread, so
			// ShowListView runs on a later pass of the message loop rather than inside the text
			// callback.
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					
					ShowListView(s.toString());
					
				}
			}.sendEmptyMessage(0);
			
		}
	};
	
	
	
	/**
	 * 进入查词
	 * 先查询本地数据库，本地数据库没有再查询网络
	 * word查询词语
	 * */
	void getDBOrNetword(String word)
	{
		scFanyi.setVisibility(View.GONE);
		
		FanYiModel model =FanYiTool.getFanYiDB(getApplicationContext(), word);
		
		if(model==null)
		{
			//查询网络翻译
			dialog=ProgressDialog.show(ActFanyi.this, getResources().getString(R.string.wait), getResources().getString(R.string.bsa_word5), true, true);  

			getFanyiModel(word);
		}else
		{
			//查询本地数据库中的内容
			
			etSearch.removeTextChangedListener(etWatcher);
			// The watcher is detached while the word is written into the box, so the programmatic
			// text change does not reopen the suggestion list; the cursor is placed at the end.
			etSearch.setText(word);
			etSearch.setSelection(word.length());
			etSearch.addTextChangedListener(etWatcher);
			lvFanyi.setVisibility(View.GONE);
			setFanyiModel(model);
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Sound is stopped before finishing so playback does not continue after the screen closes;
		// the "anim" case reuses its entry pair, the other case uses the back pair.
		FanYiTool.closeSound();
		finish();
		if(isAnim)
		{
			overridePendingTransition(R.anim.fanyi_in, R.anim.fanyi_out);
		}else
		{
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}
	}
	
	/**
	 * 网络查词
	 * word查询词语
	 * */
	void getFanyiModel(String word)
	{
		etSearch.removeTextChangedListener(etWatcher);
		etSearch.setText(word);
		etSearch.setSelection(word.length());
		etSearch.addTextChangedListener(etWatcher);
		lvFanyi.setVisibility(View.GONE);
		FanYiTool.getFanYiNetwork(getApplicationContext(), word, new FanYiEvent()
		{
			@Override
			public void Event(FanYiModel model)
			{
				if(dialog!=null&&dialog.isShowing())
				{
					dialog.dismiss();
				}
				// A null model from the callback is reported as a connection failure and nothing
				// is rendered, so the previous result area stays hidden.
				if(model==null)
				{
					Toast.makeText(ActFanyi.this, "网络连接失败，请检查您的网络", Toast.LENGTH_SHORT).show();
					return;
				}
				setFanyiModel(model);

			}
		});
		
	}
	 //判断单词查询 还是语句查询    
	 //首先判断  basic 如果有值，按发音选择单词布局
	void setFanyiModel(FanYiModel model)
	{
		if(model==null||model.query==null||model.query.equals("")||model.translation==null||model.translation.length<1)
		{
			Toast.makeText(ActFanyi.this, "查词失败...", Toast.LENGTH_SHORT).show();
			return;
		}

		
		llYingwenyuju.setVisibility(View.GONE);
		llZhongwenyuju.setVisibility(View.GONE);
		llZhongwenWord.setVisibility(View.GONE);
		llYingwenWord.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
		
		if(model.basic!=null)
		{
			if(model.basic.ukphonetic!=null&&!model.basic.ukphonetic.equals("")||model.basic.usphonetic!=null&&!model.basic.usphonetic.equals(""))
			{
				setFanyiModel(model, 0);
			}else
			{
				if(model.basic.phonetic!=null&&!model.basic.phonetic.equals(""))
				{
					setFanyiModel(model, 1);
				}else
				{
					if(model.web!=null&&model.web.length>0)
					{
						//含空格且含英文字母视为英文长句
						
						if(etSearch.getText().toString().contains(" ")&&containsLatinLetter(etSearch.getText().toString()))
						{
							setFanyiModel(model, 2);
						}else
						{
							setFanyiModel(model, 3);
						}
					}else
					{
						setFanyiModel(model, 4);
					}
				}
			}
		}else
		{
			// Without a basic block, the same web-entry and sentence tests decide between types 2,
			// 3 and 4.
			if(model.web!=null&&model.web.length>0)
			{
				//含空格且含英文字母视为英文长句
				
				if(etSearch.getText().toString().contains(" ")&&containsLatinLetter(etSearch.getText().toString()))
				{
					setFanyiModel(model, 2);
				}else
				{
					setFanyiModel(model, 3);
				}
			}else
			{
				setFanyiModel(model, 4);
			}
		}
		


		
	}
	
	//0   英文
	//1   中文
	//2   英文长句
	//3   中文长句
	//4   查词失败
	//判断要选择 哪种布局进行显示
	void setFanyiModel(final FanYiModel model,final int type)
	{
		scFanyi.setVisibility(View.VISIBLE);
		strFanyi="";
		strSave="";

		
		switch(type)
		{
		case 0:
			llYingwenWord.setVisibility(View.VISIBLE);
			tvYingwenWord.setText(model.query);
			
			// A space in the trimmed search text marks the query as not a single English word.
			if(etSearch.getText().toString().trim().contains(" "))
			{
				isEnglishWord=false;
			}else
			{
				isEnglishWord=true;
			}
			
			ibYingwenWordCopy.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(model.query);
					Toast.makeText(ActFanyi.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
				}
			});
			
			// Each phonetic row is hidden when its phonetic is empty. When shown, its speaker
			// button plays model.query with the matching FanYiTool constant, and the phonetic is
			// appended to strSave as, for example, "[ x ] , ".
			if((model.basic.ukphonetic==null)||model.basic.ukphonetic.equals(""))
			{
				llUk.setVisibility(View.GONE);
			}else
			{
				llUk.setVisibility(View.VISIBLE);
				tvUk.setText("英 ["+model.basic.ukphonetic+"]");
				
				strSave+="[ "+model.basic.ukphonetic+" ] , ";
				
				
				ibUk.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MobclickAgent.onEvent(getApplicationContext(), "cc_5");
						
						FanYiTool.startSound(model.query, FanYiTool.英式发音);
					}
				});
				
			}
			
			if((model.basic.usphonetic==null)||model.basic.usphonetic.equals(""))
			{
				llUs.setVisibility(View.GONE);
			}else
			{
				llUs.setVisibility(View.VISIBLE);
				tvUs.setText("美 ["+model.basic.usphonetic+"]");
				
				strSave+="[ "+model.basic.usphonetic+" ] , ";
				
				ibUs.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MobclickAgent.onEvent(getApplicationContext(), "cc_5");
						
						FanYiTool.startSound(model.query, FanYiTool.美式发音);
					}
				});
			}
			
			if(model.basic.explains!=null&&model.basic.explains.length>0)
			{
				tvYingyuWordZhushi.setVisibility(View.VISIBLE);
				String strZhushi="";
				for(int i=0;i<model.basic.explains.length;i++)
				{
					// For explains ["n. hello", "int. hi"] the text becomes "· n. hello\n· int.
					// hi\n".
					strZhushi+="· "+model.basic.explains[i]+strHuanHangFu;
					
					strSave+=model.basic.explains[i]+" , ";
				}
				tvYingyuWordZhushi.setText(strZhushi);
			}else
			{
				tvYingyuWordZhushi.setVisibility(View.GONE);
			}
			
			
			break;
		case 1:
			
			llZhongwenWord.setVisibility(View.VISIBLE);
			
			tvZhongwenWord.setText(model.query);
			
			// Old rows are removed first so repeated lookups do not stack explanations from
			// earlier results.
			llZhongwenAdd.removeAllViews();
			
			// One layout-params object, full width with a fixed height, is shared by every added
			// row.
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, Device.dip2px(28));
			
			if(model.basic.explains!=null&&model.basic.explains.length>0)
			{
				for(int i=0;i<model.basic.explains.length;i++)
				{
					final TextView tv = new TextView(ActFanyi.this);
					
					tv.setText(model.basic.explains[i]);

					tv.setTextSize(16);
					tv.setTextColor(Color.parseColor("#1caae7"));
					
					tv.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							//点击查词  进入查词界面，查询当前词语
							startActivity(new Intent(ActFanyi.this,ActFanyi.class).putExtra("word", tv.getText().toString()));
						}
					});
					
					llZhongwenAdd.addView(tv,i,p);
				}
			}
			
			
			break;
		case 2:
			//英文长句
			llYingwenyuju.setVisibility(View.VISIBLE);
			// In this layout the translation fills the first text view and the query fills the
			// second; the copy button copies the query.
			tvYinggwen.setText(model.translation[0]);
			tvYinggwenYuju.setText(model.query);
			
			ibYinggwenCopy.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					MobclickAgent.onEvent(getApplicationContext(), "cc_1");
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(model.query);
					Toast.makeText(ActFanyi.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
				}
			});

			strSave=model.translation[0];
			
			break;
		case 3:
			//中文长句
			llZhongwenyuju.setVisibility(View.VISIBLE);
			// In the Chinese sentence layout the query is shown first and the translation second;
			// the copy button copies the translation.
			tvZhongwen.setText(model.query+"");
			tvZhongwenYuju.setText(model.translation[0]);
			ibZhongwenCopy.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(model.translation[0]);
					Toast.makeText(ActFanyi.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
				}
			});
			strSave=model.query;
			break;
		case 4:
			
			//错误查询
			llError.setVisibility(View.VISIBLE);
			tvError.setText(model.query);
			tvErrorFanyi.setText(model.translation[0]);
			ibEorrCopy.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(model.translation[0]);
					Toast.makeText(ActFanyi.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
					
				}
			});
			
			
			break;
		}
		
		// Entries with an empty key or no values are skipped. Key "hello" with values ["你好", "喂"]
		// adds "hello:\n你好,喂\n": commas between values, and a newline after the last one.
		if(model.web!=null&&model.web.length>0)
		{
			tvDuanju.setVisibility(View.VISIBLE);
			tvDuanjuLine.setVisibility(View.VISIBLE);
			tvDuanjuInfo.setVisibility(View.VISIBLE);
			
			for(int i = 0;i<model.web.length;i++)
			{
				if(model.web[i].key!=null&&!model.web[i].key.equals("")&&model.web[i].value!=null&&model.web[i].value.length>0)
				{
					
					strFanyi+=model.web[i].key+":"+strHuanHangFu;
					
					for(int j=0;j<model.web[i].value.length;j++)
					{
						if(j<model.web[i].value.length-1)
						{
							strFanyi+=model.web[i].value[j]+",";
						}else
						{
							strFanyi+=model.web[i].value[j]+strHuanHangFu;
						}
						
					}
				}
			}
			
			tvDuanjuInfo.setText(strFanyi);
			
		}else
		{
			tvDuanju.setVisibility(View.GONE);
			tvDuanjuLine.setVisibility(View.GONE);
			tvDuanjuInfo.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 判断查询是英文，还是中文长句
	 * */
	boolean isEnglishWord=false;
	
	/**
	 * hasLetter true  包含英文，   false  不包含英文
	 * */
	boolean containsLatinLetter(String text)
	{
		boolean hasLetter = false;
		for(int i=0;i<text.length();i++)
		{
			if((text.charAt(i)>='A'&&text.charAt(i)<='Z')||(text.charAt(i)>='a'&&text.charAt(i)<='z'))
			{
				hasLetter = true;
				break;
			}
		}
		return hasLetter;
	}
	
	/**
	 * Draws the lists field: each row inflates a new item view, sets the suggestion text and hides
	 * its image view.
	 */
	private class FanyiAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return lists.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return lists.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(ActFanyi.this).inflate(R.layout.province_city_item, null);
			
			TextView tv = (TextView)view.findViewById(R.id.name);
			
			tv.setText(lists.get(position));
			
			View v = view.findViewById(R.id.imageView);
			
			v.setVisibility(View.GONE);
			
			return view;
		}
	}
	
}
