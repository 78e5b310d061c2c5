/*
 * Turns raw post text into Android spans for display and for editing. Regular expressions find
 * @mentions, bracketed emoji keys, links wrapped in full-width spaces (including the sound
 * schemes), bare links and, in one variant, plain words. A static map from key to a sized Drawable
 * backs every image lookup through getImageSpan; Init fills it on first use from the emoji list
 * plus fixed link and sound badges. Analyze and AnalyzeWord collect matches into SpanPic records,
 * then apply spans from the end backwards, filling the gaps with tap targets that report to a
 * WeiBoToolEvent. AnalyzeEditSpan rebuilds an Editable, AnalyzeEditText and AnalyzeCopy rewrite
 * link markup in plain strings, and getMD5String hashes text.
 */
package com.taldevo.weibo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.bt.liankouyu.R;
import com.taldevo.activity.WebViewActivity;
import com.taldevo.face.FileUtils;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiBoTool {
    /**
     * Same alternatives as myPattern plus a last one, [a-zA-Z'-]*\b, that matches a run of Latin
     * letters, apostrophes and hyphens. Because it can also match zero characters at a word
     * boundary, callers must skip empty matches. Alternatives are tried in order at each position,
     * so a mention, emoji key or link starting there wins over a word.
     */
    public static Pattern myPatternWord = Pattern
            .compile("(@([^\\#|\\s]+)\\s)|(\\[[^\\]]+\\])|(　((http|ftp|https|sound|sounddownload|soundplay)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?　)|(((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?)|([a-zA-Z'-]*\\b)");

    /**
     * Alternatives in order: a mention runs from @ up to and including the first whitespace
     * character and may not contain '#' or '|'. Then a bracketed key, then a link or sound URL
     * wrapped in full-width spaces, then a bare http, ftp or https link. Inside the path class,
     * the range /-~ admits every ASCII character from '/' to '~', so a path ends at whitespace or
     * a full-width space.
     */
    public static Pattern myPattern = Pattern
            .compile("(@([^\\#|\\s]+)\\s)|(\\[[^\\]]+\\])|(　((http|ftp|https|sound|sounddownload|soundplay)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?　)|(((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?)");

    /**
     * Only mentions, bracketed keys and full-width-space-wrapped links. Bare links stay plain text
     * in the editor.
     */
    public static Pattern myEditPattern = Pattern
            .compile("(@([^\\#|\\s]+)\\s)|(\\[[^\\]]+\\])|(　((http|ftp|https|sound|sounddownload|soundplay)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?　)");

    /**
     * The two link forms alone, with or without the surrounding full-width spaces. The sound
     * schemes are excluded.
     */
    public static Pattern myHttpPattern = Pattern
            .compile("(　((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?　)|(((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?)");

    /**
     * Maps a lookup key such as a bracketed emoji, "http", "soundplay" or "youkusmall" to a
     * SpanPic whose Drawable already has its bounds set. The same Drawable is handed to every span
     * that uses that key. The map stays null until Init runs.
     */
    public static HashMap<String, SpanPic> spanPicHashMap;


    /**
     * Display density, with -1 meaning not yet read. It is set once, so later Init calls keep the
     * first context's density.
     */
    public static float scale = -1;

    /**
     * Builds a new map each call, replacing the old one. Each list entry is read as
     * "resourceName,key": the part before the comma names a drawable resource, and the part after
     * becomes the map key.
     */
    public static void Init(Context c)//初始化复用Drawable
    {
        spanPicHashMap = new HashMap<String, SpanPic>();

        // Bounds below are in dp multiplied by this density. At density 1.5, the 52x22 link badge
        // becomes 78x33 pixels.
        if (scale == -1)
            scale = c.getResources().getDisplayMetrics().density;

        // The badge entries appended below share this list, so their keys sit in the same map as
        // the emoji keys.
        List<String> tempList = FileUtils.getEmojiFile(c);

        // "http" and "httpsmall" both load the same resource. The "small" in the second entry
        // gives it smaller bounds at the sizing step.
        tempList.add(new StringBuilder("http,").append("http").toString());
        tempList.add(new StringBuilder("http,").append("httpsmall").toString());


        // These keys are the scheme names that Analyze extracts from a sound URL, so a lookup by
        // scheme finds these entries directly.
        tempList.add(new StringBuilder("yys_sound_default,").append("sound").toString());
        tempList.add(new StringBuilder("yys_sound_download,").append("sounddownload").toString());
        tempList.add(new StringBuilder("yys_sound_play,").append("soundplay").toString());

        // Full-size video badges, used when spans are clickable.
        tempList.add(new StringBuilder("yys_56,").append("56").toString());
        tempList.add(new StringBuilder("yys_ku6,").append("ku6").toString());
        tempList.add(new StringBuilder("yys_pps,").append("pps").toString());
        tempList.add(new StringBuilder("yys_pptv,").append("pptv").toString());
        tempList.add(new StringBuilder("yys_iqiyi,").append("iqiyi").toString());
        tempList.add(new StringBuilder("yys_sina,").append("sina").toString());
        tempList.add(new StringBuilder("yys_qq,").append("qq").toString());
        tempList.add(new StringBuilder("yys_tudou,").append("tudou").toString());
        tempList.add(new StringBuilder("yys_youku,").append("youku").toString());

        // The "small" suffix is what Analyze appends when isClick is false.
        tempList.add(new StringBuilder("yys_56,").append("56small").toString());
        tempList.add(new StringBuilder("yys_ku6,").append("ku6small").toString());
        tempList.add(new StringBuilder("yys_pps,").append("ppssmall").toString());
        tempList.add(new StringBuilder("yys_pptv,").append("pptvsmall").toString());
        tempList.add(new StringBuilder("yys_iqiyi,").append("iqiyismall").toString());
        tempList.add(new StringBuilder("yys_sina,").append("sinasmall").toString());
        tempList.add(new StringBuilder("yys_qq,").append("qqsmall").toString());
        tempList.add(new StringBuilder("yys_tudou,").append("tudousmall").toString());
        tempList.add(new StringBuilder("yys_youku,").append("youkusmall").toString());

        for (String s : tempList) {
            // Split on the first comma: element 0 names the resource and element 1 is the key. An
            // entry without a comma would fail when element 1 is read.
            String[] picString = s.split(",");
            String sname = picString[0];
            // Drops any extension, so a name such as face01.png becomes face01 for the resource
            // lookup.
            sname = sname.split("\\.")[0];
            // getIdentifier returns 0 when no drawable of that name exists. Such entries are left
            // out, and getImageSpan then returns null for their key.
            int id = c.getResources().getIdentifier(sname, "drawable", c.getPackageName());
            if (id != 0) {
                Drawable drawable = c.getResources().getDrawable(id);
                // Size is chosen by substrings of the whole entry, checked in order. Plain link
                // and video badges get 52x22 dp. Anything containing "small" gets 40x17 dp, so
                // "yys_56,56small" gets that size. Anything with "sound" gets 36x22 dp. What is
                // left, entries containing "[" (emoji keys), gets 20x20 dp.
                if (!s.contains("small") && !s.contains("sound") && !s.contains("["))
                    drawable.setBounds(0, 0, (int) (scale * 52), (int) (scale * 22));
                else if (s.contains("small"))
                    drawable.setBounds(0, 0, (int) (scale * 40), (int) (scale * 17));
                else if (s.contains("sound"))
                    drawable.setBounds(0, 0, (int) (scale * 36), (int) (scale * 22));
                else
                    drawable.setBounds(0, 0, (int) (scale * 20), (int) (scale * 20));

                // Only drawable and key are filled here. Position and click fields are set on the
                // per-match copies that the Analyze methods create.
                SpanPic spanPic = new SpanPic();
                spanPic.drawable = drawable;
                spanPic.key = picString[1];
                spanPicHashMap.put(picString[1], spanPic);
            }


        }

    }

    /**
     * Produces copy-friendly text. For each myPattern match, a full-width-space-wrapped link has
     * those spaces turned into ordinary spaces, and a sound URL is replaced by a fixed
     * placeholder. Mentions and emoji keys are left unchanged.
     */
    public static String AnalyzeCopy(String s) {
        String temp = new String(s);
        SpannableStringBuilder string = new SpannableStringBuilder(s);//需要显示表情的总字符串

        Matcher matcher = myPattern.matcher(string);

        ArrayList<SpanPic> list = new ArrayList<SpanPic>();
        while (matcher.find()) {
            String key = matcher.group();
            if (!key.equals(""))
            {
                if (key.contains("　http"))//http协议
                {
                    // String.replace rewrites every occurrence in temp. A repeated key is handled
                    // at its first match, and the later matches find nothing left to replace.
                    temp = temp.replace(key, key.replace("　", " "));
                } else if (key.contains("　sound://") || key.contains("　sounddownload://") || key.contains("　soundplay://"))//sound协议
                {
                    temp = temp.replace(key, "[语音]");
                } else if (key.contains("@")) {
                } else if (key.contains("[")) {
                    if (key.contains("]"))
                    {
                    }
                }

            }
        }

        return temp;
    }

    /**
     * Like Analyze, but matches with myPatternWord so each plain Latin word becomes its own tap
     * target, and its click spans use SPAN_EXCLUSIVE_EXCLUSIVE. Matches go into a list in text
     * order; the list is then walked backwards so the gaps between matches can be computed.
     * isClick false picks the small badges and leaves links and sounds without their own click. A
     * word equal to word gets a highlight.
     */
    public static SpannableStringBuilder AnalyzeWord(String s, Activity activity, WeiBoToolEvent playEvent, WeiBoToolEvent contentEvent, String word, boolean isClick) {

        // Never drawn. It only marks plain-word entries so the span pass can tell them from real
        // images by identity.
        Drawable clickDrawable = new Drawable() {

            @Override
            public void setColorFilter(ColorFilter arg0) {

            }

            @Override
            public void setAlpha(int arg0) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void draw(Canvas arg0) {

            }
        };
        // Marks the word that equals the word argument, which gets a background highlight instead
        // of an image.
        Drawable clickForegroundDrawable = new Drawable() {

            @Override
            public void setColorFilter(ColorFilter arg0) {

            }

            @Override
            public void setAlpha(int arg0) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void draw(Canvas arg0) {

            }
        };

        SpannableStringBuilder string = new SpannableStringBuilder(s);//需要显示表情的总字符串

        // Matching reads the builder's text while spans are added only after the loop, so offsets
        // stay those of s.
        Matcher matcher = myPatternWord.matcher(string);

        ArrayList<SpanPic> list = new ArrayList<SpanPic>();
        while (matcher.find()) {
            String key = matcher.group();
            // The word alternative can match zero characters, for example at the boundary after a
            // word. Those empty matches are skipped.
            if (!key.equals("")) {
                int start = matcher.start();
                int end = matcher.end();
                // Only links wrapped in full-width spaces reach this branch. A bare link has no
                // full-width space, so it falls through to the plain-word branch at the end.
                if (key.contains("　http"))//http协议
                {
                    String type = "";
                    String keyLower = key.toLowerCase();

                    // The "small" suffix selects the smaller badge entries Init registered.
                    if (isClick)
                        type = "";
                    else
                        type = "small";

                    if (keyLower.contains(".56.")) {
                        type = "56" + type;
                    } else if (keyLower.contains("v.ku6.")) {
                        type = "ku6" + type;
                    } else if (keyLower.contains("v.pps.")) {
                        type = "pps" + type;
                    } else if (keyLower.contains("v.pptv.")) {
                        type = "pptv" + type;
                    } else if (keyLower.contains(".iqiyi.")) {
                        type = "iqiyi" + type;
                    } else if (keyLower.contains("video.sina.")) {
                        type = "sina" + type;
                    } else if (keyLower.contains("v.qq.")) {
                        type = "qq" + type;
                    } else if (keyLower.contains(".tudou.")) {
                        type = "tudou" + type;
                    } else if (keyLower.contains("v.youku.")) {
                        type = "youku" + type;
                    } else {
                        type = "http" + type;
                    }

                    // A null result (resource missing) drops the match entirely, leaving the link
                    // as plain text covered by the gap spans.
                    SpanPic sp = getImageSpan(type, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = key;
                        if (isClick) {
                            // The anonymous class copies the match into http when it is created.
                            // Each span therefore opens its own link.
                            spanPic.click = new NoLineClickSpan() {
                                String http;

                                {
                                    http = key;
                                }

                                @Override
                                public void onClick(View widget) {
                                    Intent i = new Intent(activity, WebViewActivity.class);
                                    // The full-width spaces are stripped, so the web view receives
                                    // only the URL.
                                    i.putExtra("URL", http.replace("　", ""));
                                    i.putExtra("title", "");
                                    activity.startActivity(i);
                                    activity.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                }
                            };
                        }
                        list.add(spanPic);
                    }

                } else if (key.contains("　sound://") || key.contains("　sounddownload://") || key.contains("　soundplay://"))//sound协议
                {
                    String id = key.split(":")[0];
                    id = id.replace("　", "");

                    SpanPic sp = getImageSpan(id, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = key;
                        // sounddownload gets a badge but no click.
                        if ((id.equals("sound") || id.equals("soundplay")) && isClick)//添加播放声音事件
                        {
                            spanPic.click = new NoLineClickSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (playEvent != null) {
                                        playEvent.PlayEvent(key.replace("　", ""));
                                    }
                                }
                            };
                        }
                        list.add(spanPic);
                    }
                } else if (key.contains("@")) {
                    // Mentions carry no drawable, which the span pass turns into blue text.
                    SpanPic spanPic = new SpanPic();
                    spanPic.start = start;
                    spanPic.end = end;
                    spanPic.key = key;
                    spanPic.click = new NoLineClickSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The key still ends with the whitespace the pattern requires, so
                            // "@bob " passes "bob " as the extra.
                            Intent i = new Intent(activity, GeRenKongJianActivity.class).putExtra("NAMENAME", key.replace("@", ""));
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                        }
                    };
                    list.add(spanPic);
                } else if (key.contains("[") && key.contains("]"))//替换表情文本
                {
                    // Emoji keys are looked up by their full bracketed text. An unknown key is
                    // dropped and stays plain text.
                    SpanPic sp = getImageSpan(key, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = sp.key;
                        list.add(spanPic);
                    }
                } else {
                    if (!key.contains("@")) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.key = key;
                        // A tap on a word reports the word itself to contentEvent.
                        spanPic.click = new NoLineClickSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (contentEvent != null) {
                                    contentEvent.PlayEvent(key);
                                }
                                super.onClick(widget);
                            }
                        };
                        // Sentinel, not an image. The span pass colours these entries instead of
                        // drawing them.
                        spanPic.drawable = clickDrawable;
                        if (word != null)
                            if (key.equals(word))
                                spanPic.drawable = clickForegroundDrawable;
                        list.add(spanPic);
                    }
                }

            }
        }
        // end holds the start of the item handled just before, walking from the last match back;
        // it begins at the text length.
        int end = string.length();
        ForegroundColorSpan cspan;
        // Walks from the last match to the first so each gap [spanPic.end, end) lies between this
        // item and the one after it.
        for (int i = list.size(); i > 0; i--) {
            SpanPic spanPic = list.get(i - 1);
            // If text follows this item, the gap gets a click span reporting "" and black colour.
            // Adjacent matches, or a match at the very end, produce no gap span.
            if (spanPic.end != end) {
                string.setSpan(new NoLineClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (contentEvent != null) {
                            contentEvent.PlayEvent("");
                        }
                        super.onClick(widget);
                    }
                }, spanPic.end, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.end, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Moves the boundary so the next, earlier item's gap ends where this item starts.
            end = spanPic.start;
            // The item's own click (link, sound, mention or word) is attached before the visual
            // spans.
            if (spanPic.click != null) {
                string.setSpan(spanPic.click, spanPic.start, spanPic.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Null drawable means a mention: blue text.
            if (spanPic.drawable == null) {
                cspan = new ForegroundColorSpan(Color.rgb(36,
                        147, 205));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色

            } else if (spanPic.drawable != clickDrawable && spanPic.drawable != clickForegroundDrawable) {
                // Real images (link, sound or emoji badges) also get a click that reports "", then
                // an ImageSpan that draws the badge over the matched text.
                string.setSpan(new NoLineClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (contentEvent != null) {
                            contentEvent.PlayEvent("");
                        }

                        super.onClick(widget);
                    }
                }, spanPic.start, spanPic.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ImageSpan(spanPic.drawable), spanPic.start, spanPic.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanPic.drawable == clickForegroundDrawable) {
                // The selected word gets a blue background with black text.
                BackgroundColorSpan bspan = new BackgroundColorSpan(Color.rgb(36,
                        147, 205));
                string.setSpan(bspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置背景颜色
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
            } else {
                // Any other plain word is drawn black.
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
            }
        }


        // Text before the first match, or the whole text when nothing matched, gets a click
        // reporting "" and dark grey colour. Example: "hi @bob x" has a mention at 3..8, so [8,9)
        // is black, [3,8) blue and [0,3) dark grey.
        if (end != 0) {

            string.setSpan(new NoLineClickSpan() {

                @Override
                public void onClick(View widget) {
                    if (contentEvent != null) {
                        contentEvent.PlayEvent("");
                    }
                    super.onClick(widget);
                }
            }, 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This leading stretch is dark grey (52,52,52), while gaps after a match are black.
            cspan = new ForegroundColorSpan(Color.rgb(52, 52, 52));
            string.setSpan(cspan, 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    /**
     * Same flow as AnalyzeWord but with myPattern, so there is no per-word matching. Bare links
     * have no full-width space and fall to the last branch, where they become tappable text
     * reporting themselves. Click spans here use SPAN_INCLUSIVE_INCLUSIVE.
     */
    public static SpannableStringBuilder Analyze(String s, Activity activity, WeiBoToolEvent playEvent, WeiBoToolEvent contentEvent, String word, boolean isClick) {

        Drawable clickDrawable = new Drawable() {

            @Override
            public void setColorFilter(ColorFilter arg0) {

            }

            @Override
            public void setAlpha(int arg0) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void draw(Canvas arg0) {

            }
        };
        Drawable clickForegroundDrawable = new Drawable() {

            @Override
            public void setColorFilter(ColorFilter arg0) {

            }

            @Override
            public void setAlpha(int arg0) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void draw(Canvas arg0) {

            }
        };

        SpannableStringBuilder string = new SpannableStringBuilder(s);//需要显示表情的总字符串

        // myPattern never matches empty text, since each alternative needs at least '@', '[' or a
        // scheme.
        Matcher matcher = myPattern.matcher(string);

        ArrayList<SpanPic> list = new ArrayList<SpanPic>();
        while (matcher.find()) {
            String key = matcher.group();
            if (!key.equals("")) {
                int start = matcher.start();
                int end = matcher.end();
                if (key.contains("　http"))//http协议
                {
                    String type = "";
                    String keyLower = key.toLowerCase();

                    if (isClick)
                        type = "";
                    else
                        type = "small";

                    if (keyLower.contains(".56.")) {
                        type = "56" + type;
                    } else if (keyLower.contains("v.ku6.")) {
                        type = "ku6" + type;
                    } else if (keyLower.contains("v.pps.")) {
                        type = "pps" + type;
                    } else if (keyLower.contains("v.pptv.")) {
                        type = "pptv" + type;
                    } else if (keyLower.contains(".iqiyi.")) {
                        type = "iqiyi" + type;
                    } else if (keyLower.contains("video.sina.")) {
                        type = "sina" + type;
                    } else if (keyLower.contains("v.qq.")) {
                        type = "qq" + type;
                    } else if (keyLower.contains(".tudou.")) {
                        type = "tudou" + type;
                    } else if (keyLower.contains("v.youku.")) {
                        type = "youku" + type;
                    } else {
                        type = "http" + type;
                    }

                    SpanPic sp = getImageSpan(type, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = key;
                        if (isClick) {
                            spanPic.click = new NoLineClickSpan() {
                                String http;

                                {
                                    http = key;
                                }

                                @Override
                                public void onClick(View widget) {
                                    Intent i = new Intent(activity, WebViewActivity.class);
                                    i.putExtra("URL", http.replace("　", ""));
                                    i.putExtra("title", "");
                                    activity.startActivity(i);
                                    activity.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                }
                            };
                        }
                        list.add(spanPic);
                    }

                } else if (key.contains("　sound://") || key.contains("　sounddownload://") || key.contains("　soundplay://"))//sound协议
                {
                    String id = key.split(":")[0];
                    id = id.replace("　", "");

                    SpanPic sp = getImageSpan(id, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = key;
                        if ((id.equals("sound") || id.equals("soundplay")) && isClick)//添加播放声音事件
                        {
                            spanPic.click = new NoLineClickSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (playEvent != null) {
                                        playEvent.PlayEvent(key.replace("　", ""));
                                    }
                                }
                            };
                        }
                        list.add(spanPic);
                    }
                } else if (key.contains("@")) {
                    SpanPic spanPic = new SpanPic();
                    spanPic.start = start;
                    spanPic.end = end;
                    spanPic.key = key;
                    spanPic.click = new NoLineClickSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent i = new Intent(activity, GeRenKongJianActivity.class).putExtra("NAMENAME", key.replace("@", ""));
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                        }
                    };
                    list.add(spanPic);
                } else if (key.contains("[") && key.contains("]"))//替换表情文本
                {
                    SpanPic sp = getImageSpan(key, activity);
                    if (sp != null) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.drawable = sp.drawable;
                        spanPic.key = sp.key;
                        list.add(spanPic);
                    }
                } else {
                    if (!key.contains("@")) {
                        SpanPic spanPic = new SpanPic();
                        spanPic.start = start;
                        spanPic.end = end;
                        spanPic.key = key;

                        spanPic.click = new NoLineClickSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (contentEvent != null) {
                                    contentEvent.PlayEvent(key);
                                }

                                super.onClick(widget);
                            }
                        };

                        spanPic.drawable = clickDrawable;
                        if (word != null)
                            if (key.equals(word))
                                spanPic.drawable = clickForegroundDrawable;
                        list.add(spanPic);
                    }
                }

            }
        }
        int end = string.length();
        ForegroundColorSpan cspan;
        // Same backward walk as in AnalyzeWord: gaps, then item spans, then the leading stretch.
        for (int i = list.size(); i > 0; i--) {
            SpanPic spanPic = list.get(i - 1);
            if (spanPic.end != end) {
                string.setSpan(new NoLineClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (contentEvent != null) {
                            contentEvent.PlayEvent("");
                        }
                        super.onClick(widget);
                    }
                }, spanPic.end, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.end, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            end = spanPic.start;
            if (spanPic.click != null) {
                // Inclusive on both sides, so text typed right at either edge of the item would
                // join this click span.
                string.setSpan(spanPic.click, spanPic.start, spanPic.end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (spanPic.drawable == null) {
                cspan = new ForegroundColorSpan(Color.rgb(36,
                        147, 205));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色

            } else if (spanPic.drawable != clickDrawable && spanPic.drawable != clickForegroundDrawable) {
                string.setSpan(new NoLineClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (contentEvent != null) {
                            contentEvent.PlayEvent("");
                        }

                        super.onClick(widget);
                    }
                }, spanPic.start, spanPic.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ImageSpan(spanPic.drawable), spanPic.start, spanPic.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanPic.drawable == clickForegroundDrawable) {
                BackgroundColorSpan bspan = new BackgroundColorSpan(Color.rgb(36,
                        147, 205));
                string.setSpan(bspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置背景颜色
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
            } else {
                cspan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
                string.setSpan(cspan, spanPic.start, spanPic.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
            }
        }

        if (end != 0) {

            string.setSpan(new NoLineClickSpan() {

                @Override
                public void onClick(View widget) {
                    if (contentEvent != null) {
                        contentEvent.PlayEvent("");
                    }
                    super.onClick(widget);
                }
            }, 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cspan = new ForegroundColorSpan(Color.rgb(52, 52, 52));
            string.setSpan(cspan, 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;


    }


    /**
     * Convenience overload with click handlers and full-size badges enabled.
     */
    public static SpannableStringBuilder Analyze(String s, Activity activity, WeiBoToolEvent playEvent, WeiBoToolEvent contentEvent, String word) {
        return Analyze(s, activity, playEvent, contentEvent, word, true);
    }


    /**
     * Replaces the editor's content with s, then overlays badges and colours on the recognised
     * markup, so the text the user edits keeps its raw form.
     */
    public static void AnalyzeEditSpan(Editable e, String s, Activity activity) {

        // Every sound variant is folded into the plain sound scheme, so the editor always shows
        // the same sound badge.
        s = s.replace("　sounddownload://", "　sound://");
        s = s.replace("　soundplay://", "　sound://");

        // The Editable must hold exactly s before offsets from matching s are applied to it.
        e.clear();
        e.insert(0, s);

        SpannableString string = new SpannableString(s);//需要显示表情的总字符串

        // Matching runs on a separate copy with the same text as e, so edits to e below do not
        // disturb the matcher.
        Matcher matcher = myEditPattern.matcher(string);

        ArrayList<SpanPic> list = new ArrayList<SpanPic>();
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            if (key.contains("　http"))//http协议
            {
                String keyLower = key.toLowerCase();
                String type;
                // The editor recognises fewer hosts than Analyze and uses the broader ".youku."
                // test. It always uses full-size badges.
                if (keyLower.contains(".iqiyi."))
                    type = "iqiyi";
                else if (keyLower.contains(".youku."))
                    type = "youku";
                else if (keyLower.contains(".tudou."))
                    type = "tudou";
                else
                    type = "http";

                SpanPic sp = getImageSpan(type, activity);
                if (sp != null) {
                    SpanPic spanPic = new SpanPic();
                    spanPic.start = start;
                    spanPic.end = end;
                    spanPic.drawable = sp.drawable;
                    spanPic.key = key;
                    list.add(spanPic);
                }

            } else if (key.contains("　sound")) {
                // After the normalisation above, this always yields "sound".
                String id = key.split(":")[0];
                id = id.replace("　", "");

                SpanPic sp = getImageSpan(id, activity);
                if (sp != null) {
                    SpanPic spanPic = new SpanPic();
                    spanPic.start = start;
                    spanPic.end = end;
                    spanPic.drawable = sp.drawable;
                    spanPic.key = key;
                    list.add(spanPic);
                }
            } else if (key.contains("@")) {
                // Mentions get no drawable and become blue text in the loop below.
                SpanPic spanPic = new SpanPic();
                spanPic.start = start;
                spanPic.end = end;
                spanPic.key = key;
                list.add(spanPic);
            } else {
                // Only bracketed keys reach here. An unknown key is skipped and stays plain.
                SpanPic sp = getImageSpan(key, activity);
                if (sp != null) {
                    SpanPic spanPic = new SpanPic();
                    spanPic.start = start;
                    spanPic.end = end;
                    spanPic.drawable = sp.drawable;
                    spanPic.key = sp.key;
                    list.add(spanPic);
                }
            }
        }

        // Replaces regions from the last match back, so earlier start and end offsets still point
        // at the right text even if a replacement changed length.
        for (int i = list.size(); i > 0; i--) {
            SpanPic spanPic = list.get(i - 1);

            SpannableString sp = new SpannableString(spanPic.key);
            if (spanPic.drawable == null) {
                ForegroundColorSpan cspan = new ForegroundColorSpan(Color.rgb(36,
                        147, 205));
                sp.setSpan(cspan, 0, spanPic.key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp.setSpan(new ImageSpan(spanPic.drawable), 0, spanPic.key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The matched text is swapped for a styled copy of the key, which keeps the same
            // characters but carries the span.
            e.delete(spanPic.start, spanPic.end);
            e.insert(spanPic.start, sp);
        }
    }

    /**
     * Rewraps every http, ftp or https link as one full-width space, the link, and one full-width
     * space, stripping any existing full-width spaces first. Matching runs on the original s while
     * the result is built in a new buffer.
     */
    public static String AnalyzeEditText(String s) {
        Matcher matcher = myHttpPattern.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement("　" + matcher.group().replace("　", "") + "　"));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }


    /**
     * Looks up a prepared badge or emoji by key and fills the map on first use. Returns null for
     * unknown keys, which callers treat as "no image".
     */
    public static SpanPic getImageSpan(String text, Context c) {
        // Init runs only while the map is null. The first caller's context therefore decides the
        // density and resources for all later lookups.
        if (spanPicHashMap == null)
            Init(c);
        return spanPicHashMap.get(text);
    }

    /**
     * Returns the MD5 digest of the string's bytes as 32 upper-case hex characters. It returns
     * null if the digest cannot be computed.
     */
    public static String getMD5String(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {

            // Uses the platform default charset, so the same text hashes the same way only where
            // that charset matches.
            byte[] btInput = str.getBytes();

            // 获得MD5摘要算法的 MessageDigest 对象

            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            // 使用指定的字节更新摘要

            mdInst.update(btInput);

            // 获得密文

            byte[] md = mdInst.digest();

            // 把密文转换成十六进制的字符串形式

            int j = md.length;

            char strL[] = new char[j * 2];

            int k = 0;

            for (int i = 0; i < j; i++) {

                byte byte0 = md[i];

                // The byte is promoted to an int with its sign, and masking after the shift keeps
                // only the high nibble. Byte 0xAB gives 0xA ('A') here and 0xB ('B') on the next
                // line.
                strL[k++] = hexDigits[byte0 >>> 4 & 0xF];

                strL[k++] = hexDigits[byte0 & 0xF];

            }

            return new String(strL);

        } catch (Exception e) {

            // The trace is printed and null is returned; callers must allow for a null result.
            e.printStackTrace();

            return null;

        }

    }

    /**
     * Callback for span taps. The Analyze methods pass a sound URL to playEvent, and to
     * contentEvent either a tapped word or link text, or "" for gaps and images.
     */
    public interface WeiBoToolEvent {
        void PlayEvent(Object key);

    }

}
