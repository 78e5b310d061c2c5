/*
 * Builds a seven-column emoji grid inside a given container and wires taps so the chosen emoji
 * goes into an EditText. The codes come from FileUtils.getEmojiFile. Each line is split on commas
 * and its second field is kept. A grid cell and an inserted emoji both come from the same code,
 * rendered through FaceConversionUtil as a SpannableString. The helper is a lazily created
 * singleton and keeps no state between calls.
 */
package weibo;

import android.app.Activity;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.taldevo.face.FaceConversionUtil;
import com.taldevo.face.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an emoji panel; a tapped emoji is inserted into the text box as its code, shown as the
 * picture.
 */
public class EmotionHelper {
	static EmotionHelper instance;

	/**
	 * Synchronized, so two threads making the first call still share a single instance.
	 */
	public static synchronized EmotionHelper getInstance() {
		if (instance == null)
			instance = new EmotionHelper();
		return instance;
	}

	/**
	 * emotionView is an empty ViewGroup; a grid of all emoji is put into it.
	 */
	public void bindView(final EditText editText, View emotionView, final Activity activity) {
		final List<String> keys = new ArrayList<String>();
		// A line with no comma makes index 1 throw ArrayIndexOutOfBoundsException, and that aborts
		// the whole bind.
		for (String s : FileUtils.getEmojiFile(activity))
			keys.add(s.split(",")[1]);
		final FaceConversionUtil face = FaceConversionUtil.getInstace(activity);
		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return keys.size();
			}

			@Override
			public Object getItem(int position) {
				return keys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as long as it is the TextView made here. Its gravity,
				// padding and text are all set again below.
				TextView tv = convertView == null ? new TextView(activity) : (TextView) convertView;
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 12, 0, 12);
				tv.setText(face.getExpressionString(activity, keys.get(position)));
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableString emoji = face.getExpressionString(activity, keys.get(position));
				// getSelectionStart and getSelectionEnd return -1 when there is no selection, so
				// both are clamped to 0. In that case the emoji goes in at the very start.
				int start = Math.max(editText.getSelectionStart(), 0);
				int end = Math.max(editText.getSelectionEnd(), 0);
				// min and max handle a selection made backwards. For example, start 5 and end 2
				// replace the characters 2 to 5 with the emoji.
				editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
			}
		});
		((ViewGroup) emotionView).removeAllViews();
		((ViewGroup) emotionView).addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
