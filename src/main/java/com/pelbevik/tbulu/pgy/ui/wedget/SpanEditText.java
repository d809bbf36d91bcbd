/*
 * Edits text in which bracketed tokens such as "[smile]" appear as images. One
 * ConfigurationManager property set maps a token's inner text to an R.drawable field name for
 * display, and maps a drawable's entry name back to token text for insertion. Pasting re-runs the
 * token-to-image pass over the whole text. A static helper flattens HTML into plain text plus
 * image URLs and ids.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.entry.HTMLParserEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.ImageTag;

public class SpanEditText extends EditText {
	
	private static final int ID_PASTE = android.R.id.paste;
	private ConfigurationManager mCm;

	public SpanEditText(Context context) {
		this(context, null);
	}

	public SpanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCm = ManagerFactory.getInstance().getManager(context, ConfigurationManager.class);
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass performs the paste first. spanText then replaces the whole text, which
		// loses the cursor, so the selection is moved to the end afterward.
		boolean r = super.onTextContextMenuItem(id);
		if(id == ID_PASTE){
			spanText(SpanEditText.this, getText().toString());
			Selection.setSelection(getText(), getText().length());
		}
		return r;
	}
	
	/**
	 * Replaces the current selection with the span, or all of the text when the view lacks focus.
	 * For example, an unfocused view holding 5 characters gives min 0 and max 5, so the whole text
	 * is replaced. Negative selection indexes are clamped to 0.
	 */
	public void pasteSpanText(EditText et, Spannable spannableString){
		int selStart = et.getSelectionStart();
        int selEnd = et.getSelectionEnd();

        Editable text =  et.getText();
        if(!et.isFocused()) {
              selStart = 0;
              selEnd = text.length();
          }  

        int min = Math.min(selStart, selEnd);
        int max = Math.max(selStart, selEnd);

        if (min < 0) {
              min = 0;
          }

        if (max < 0) {
              max = 0;
          }
		Selection.setSelection(text, max);
		
		text.replace(min, max, spannableString);
	}
	
	public void insertImage(int faceId){
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceId);	
			ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
			// The token text is the property keyed by the drawable's entry name, so the inserted
			// text matches what spanText looks up. Any failure is printed and nothing is inserted.
			String imgFace = "[" + mCm.getPropertie(getResources().getResourceEntryName(faceId)) + "]";
			SpannableString spannableString = new SpannableString(imgFace);
			spannableString.setSpan(imageSpan, 0, imgFace.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
			
			pasteSpanText(this, spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks text nodes and img tags in document order. Each non-blank text node has spaces, CR and
	 * LF removed and is followed by "\r\n". Each img adds its URL to links, and adds its cid to
	 * fileIDs when the cid parses as a long, so the two lists can differ in length. For example,
	 * "<p>Hi you</p><img src='a.png' cid='7'>" gives content "Hiyou\r\n", one link and fileIDs
	 * [7]. Any exception is logged and the partly filled entry is returned.
	 */
	public static HTMLParserEntry unHtmlBackImg(String html){
		HTMLParserEntry entry = new HTMLParserEntry();
		try {
			if (!TextUtils.isEmpty(html)) {
				Parser htmlParser = Parser
						.createParser(html, "UTF-8");
				NodeFilter linkFilter = new NodeClassFilter(ImageTag.class);//筛选图片  
				NodeFilter textFilter = new NodeClassFilter(TextNode.class);  //取文本 
				entry.links = new ArrayList<String>();
				entry.fileIDs = new ArrayList<Long>();
				OrFilter lastFilter = new OrFilter();
				lastFilter.setPredicates(new NodeFilter[] { textFilter, linkFilter });
				Node[] nodes = htmlParser.parse(lastFilter).toNodeArray();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < nodes.length; i++) {
					Node anode = nodes[i];
					String line = "";
					if (anode instanceof TextNode) {
						TextNode textnode = (TextNode) anode;
						line = textnode.getText(); 
						// Skip nodes that hold only whitespace, and literal "&nbsp;".
						if(TextUtils.isEmpty(line.replaceAll(" |\n|\r", "")) || "&nbsp;".equals(line)){
							continue;
						}
						sb.append(line.replaceAll(" |\n|\r", "") + "\r\n");
					} else if (anode instanceof ImageTag) {
						ImageTag linknode = (ImageTag) anode;
						line = linknode.getImageURL();
						String idStr = linknode.getAttribute("cid");
						if(!TextUtils.isEmpty(idStr)){
							try {
								Long id = new Long(idStr);
								entry.fileIDs.add(id);
							} catch (Exception e) {
								
							}
						}
						entry.links.add(line); //输出地址，
					}
					if (TextUtils.isEmpty(line)) {
						continue;
					}
				}
				entry.content = sb.toString();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return entry;
	}
	
	public static void spanText(TextView v, String ss){
		if(TextUtils.isEmpty(ss)){
			return;
		}
		// Lazily matches the shortest "[...]" run with at least one character inside, so
		// "a[smile]b[x]" yields "[smile]" and then "[x]".
		Pattern p = Pattern.compile("\\[.{1,}?\\]");  
		Matcher m =p.matcher(ss);
		
		Resources res = v.getResources();
		ConfigurationManager cm = ManagerFactory.getInstance().getManager(v.getContext(), ConfigurationManager.class);
		
		SpannableStringBuilder style = new SpannableStringBuilder(ss);
		while(m.find()){
			String token = m.group();
			int faceId = 0;
			//判断输入的字符串在配置文件中是否有映射
			String faceIdStr = cm.getPropertie(token.replace("[", "").replace("]", ""));
			if(faceIdStr != null){
				try {
					Field field = R.drawable.class.getField(faceIdStr);
					faceId = field.getInt(new R.drawable());
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				if(faceId != 0){
					Bitmap bitmap = BitmapFactory.decodeResource(res, faceId);	
					if(bitmap != null){
						ImageSpan span = new ImageSpan(v.getContext(), bitmap);
						style.setSpan(span, m.start(), m.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		// Replaces the view's whole text with the spanned copy, even when no token matched.
		v.setText(style);
	}
	
	/**
	 * Feeds a synthetic DEL key-down to this view's own onKeyDown, as a backspace press would.
	 */
	public void animDelDown(){
		KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
	}
}
