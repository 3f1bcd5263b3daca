package cyberix.product.amegashitashiru.gui;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

/**
 * ヘルプ画面です．
 * 辞書表示機能も含みます．
 */
public final class Help {

	/** 辞書Map */
	private static final HashMap<String, String> lexicon = new HashMap<String, String>();
	
	/**
	 * 辞書を引きます．
	 * @param word 用語
	 * @return 用語の意味（未収録用語の場合はnull）
	 */
	public static String lexicon(String word){
		// Only found words are cached. An unknown word rereads the asset on every call and returns
		// null.
		if (!lexicon.containsKey(word)) {
			String lang = Game.resources().getString(R.string.lang);
			AssetManager asset = Game.resources().getAssets();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(asset.open("lexicon_"+lang+".html")));
				String text;
				while ((text=reader.readLine())!=null) {
					// The definition is on the line after the one containing the word whole, so
					// "actionExecute" does not match "actionExecutePlot". 8 is the length of
					// "</small>". Scanning continues, so a later match overwrites an earlier one.
					if (text.matches(".*\\b"+Pattern.quote(word)+"\\b.*")) {
						text = reader.readLine();
						lexicon.put(word, text.substring(text.indexOf("</small>")+8, text.lastIndexOf("</dd>")));
					}
				}
				reader.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lexicon.get(word);
	}

	/** 表示 */
	public static void show(Game game) {
		WebView web = new WebView(game);
		// With a WebViewClient set, links open inside this view instead of a browser.
		web.setWebViewClient(new WebViewClient());
		// The manual is chosen by R.string.lang, so "en" loads manual_en.html.
		web.loadUrl("file:///android_asset/manual_"+game.getString(R.string.lang)+".html");

		new AlertDialog.Builder(game)
		.setTitle(R.string.menuManual)
		.setView(web)
		.show();
	}
}
