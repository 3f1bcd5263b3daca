/*
 * Home screen activity that binds to the Play in-app billing service, creates the save folders,
 * and sends the user to a new-game dialog, a saved-game list, the tutorial or the store.
 * setConection builds the billing connection and onCreate binds it. onPause and onDestroy unbind
 * it and null it, and onResume binds again when it is null. The store dialog exists only once the
 * service connects. The static tutorial flag is reset on each onCreate and read through
 * isTutorial() and random().
 */
package cyberix.product.amegashitashiru;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import cyberix.product.amegashitashiru.gui.NewGameDialog;
import cyberix.product.amegashitashiru.gui.StoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップ画面です．
 */
public class Home extends Activity {

	/**
	 * Created on the first New Game click, or replaced whenever the billing service connects.
	 */
	NewGameDialog newGame;
	/**
	 * Null until onServiceConnected runs, and null again after unbinding or disconnection, so
	 * getService callers can receive null.
	 */
	IInAppBillingService service;
	/**
	 * Null means no bound connection, and onResume uses exactly that test to decide whether to
	 * bind again.
	 */
	ServiceConnection connection;
	/** チュートリアルかどうか */
	private static boolean isTutorial = false;
	
	//課金用
	StoreDialog store;
	
	public IInAppBillingService getService(){
		return service;
	}

	/** 初期化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//設定した言語でリソースを読み込んでおく
		if(Game.LOCALE!=null){
			Resources resources = getResources();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Configuration configuration = new Configuration(resources.getConfiguration());
			configuration.locale = Game.LOCALE;
			new Resources(resources.getAssets(),metrics,configuration);
		}
		
		//チュートリアルじゃないですよー
		isTutorial = false;

		//プログレスバーの表示
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		setContentView(R.layout.activity_home);
		
		//課金用サービスコレクションの作成
		setConection();
		//課金用サービスのバインド
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService returns at once, and the service field is only filled later in
		// onServiceConnected, so an early store click still finds store null.
		boolean isSuccessful =bindService(intent,connection,Context.BIND_AUTO_CREATE); 

		if(isSuccessful){
			System.out.println("Service Bound Successfully.");
		}else{
			System.out.println("Service Not Bound.");
		}
		
		//セーブ用のディレクトリ作成
		File saveDir = new File(getFilesDir(), "save");
		// mkdir returns true only when save did not exist yet, so the four slot folders are
		// created on the first launch only.
		if (saveDir.mkdir()) {
			new File(saveDir, "save1").mkdir();
			new File(saveDir, "save2").mkdir();
			new File(saveDir, "save3").mkdir();
			new File(saveDir, "auto").mkdir();
		}

		//新しいゲームを始める
		findViewById(R.id.homeNewGame).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(newGame==null)newGame = new NewGameDialog(Home.this);
				newGame.show();
			}
		});

		//ゲーム読み込み
		findViewById(R.id.homeLoadGame).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<File> filelist = new ArrayList<File>();
				for (File f : new File(getFilesDir(), "save").listFiles()) {
					// Only slots that already hold files are listed; for example, an unused save2
					// folder is left out.
					if (f.list().length != 0) {
						filelist.add(f);
					}
				}
				
				final ListView lv = new ListView(Home.this);
				lv.setBackgroundColor(Color.LTGRAY);
				lv.setScrollingCacheEnabled(false);
				final AlertDialog dialog = new AlertDialog.Builder(Home.this)
				.setTitle(R.string.homeLoadGameDialogTitle)
				.setView(lv)
				.setNegativeButton(R.string.homeLoadGameDialogNegative, null)
				.create();
				
				lv.setAdapter(new ArrayAdapter<File>(Home.this, android.R.layout.simple_list_item_1, filelist) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, null);
						}
						((TextView) convertView).setText(getItem(position).getName());
						return convertView;
					}
				});
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						Intent intent = new Intent(Home.this, Game.class);
						// Game receives only the slot folder name under the extra "path", not an
						// absolute path.
						intent.putExtra("path", ((File) parent.getItemAtPosition(position)).getName());
						setTitle(R.string.homeNowLoading);
						setProgressBarIndeterminateVisibility(true);
						startActivity(intent);
						// Home is finished, so coming back to it later runs onCreate again, which
						// resets the tutorial flag.
						finish();
					}
				});
				dialog.show();
			}
		});
		
		//チュートリアル
		findViewById(R.id.homeTutorial).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before Game starts, so random() and isTutorial() report tutorial mode
				// meanwhile.
				isTutorial  = true;
				Intent intent = new Intent(Home.this, Game.class);
				intent.putExtra("tutorial",true);
				setTitle(R.string.homeNowLoading);
				setProgressBarIndeterminateVisibility(true);
				startActivity(intent);
				finish();
			}
		});
		
		//ストアを呼ぶButton
		findViewById(R.id.homeStore).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// store is built only in onServiceConnected, so before the billing service
				// connects a click only logs.
				if(store!=null)store.show();
				else{
					//デバッグメッセージ-----------
					System.out.println("Try Again!");
				}
			}
		});
	}

	/**
	 * メニュー
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/** タイトルを初期化 */
	public void onResume() {
		super.onResume();
		setTitle(R.string.app_name);
		setProgressBarIndeterminateVisibility(false);
		
		//サービス接続
		if(connection==null){
			try{
				setConection();
				bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/** サービス切断
	 * 
	 */
	public void onPause(){
		super.onPause();
		System.out.println("onPause");
		
		//サービス切断(甘垂れ流し状態防止)
		if(connection!=null){
			System.out.println("Service unbound.");
			try{
				unbindService(connection);
				// Nulling connection here is what lets onResume bind again after the pause.
				connection = null;
				service = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
		//サービス切断(甘垂れ流し状態防止)
		if(connection!=null){
			try{
				System.out.println("Service unbound.");
				unbindService(connection);
				connection = null;
				service = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 購入アクティビティから帰ってきたときの処理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Only results for request code 1001 are handled; others are ignored.
	   if (requestCode == 1001) {           
	      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	      if (resultCode == RESULT_OK) {
	         try {
	            JSONObject jo = new JSONObject(purchaseData);
	            // The purchased item's productId is read from the purchase JSON and only logged.
	            String sku = jo.getString("productId");
	            System.out.println(sku+" purchased!");
	         }
	         catch (JSONException e) {
	            e.printStackTrace();
	         }
	      }
	   }
	}
	/**
	 * チュートリアル中は，nextFloat()とnextDouble()が常に0を返すRandomを返します．
	 * @return チュートリアルのときは0を返す無作為数生成機，そうでないときは通常のRandom
	 */
	static Random random(){
		// Each call returns a new instance. In tutorial mode nextFloat and nextDouble always
		// return 0, so a test like nextFloat() < 0.3 is always true, while nextInt and the other
		// methods stay random.
		if(isTutorial){
			return new Random(){
				private static final long serialVersionUID = 1L;
				public float nextFloat() {
					return 0;
				}
				public double nextDouble() {
					return 0;
				}
			};
		}else return new Random();
	}
	
	/**
	 * チュートリアルかどうかを返します．
	 * @return チュートリアルのときはtrue，そうでないときはfalse
	 */
	public static boolean isTutorial(){
		return isTutorial;
	}
	
	private void setConection(){
		connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				System.out.println("Service Disconnected.");  
				service = null;
			}
			public void onServiceConnected(ComponentName name, IBinder service) {
				System.out.println("Home.onServiceConnected()");
				// The parameter shadows the field, hence Home.this.service; asInterface wraps the
				// raw binder as the billing interface.
				Home.this.service = IInAppBillingService.Stub.asInterface(service);
				// Both dialogs are rebuilt on every connection, replacing any newGame made earlier
				// by a click.
				newGame = new NewGameDialog(Home.this);
				store = new StoreDialog(Home.this);
				System.out.println("Service Connected.");
			}
		};
	}
}
