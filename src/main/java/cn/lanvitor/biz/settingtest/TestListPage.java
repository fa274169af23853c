/*
 * Debug page that lists every record NotificationDao.queryAll returns in a ListView. The
 * constructor inflates the layout, wires the header back button to a BackClickListener and loads
 * items in initServices. Only after that does it install ListAdapter2, which reads items,
 * dateFormat, activity and resources from this page.
 */
package cn.lanvitor.biz.settingtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NotificationDao;

import java.text.SimpleDateFormat;
import java.util.List;

public class TestListPage extends BaseInflatedView {
	private ListView listView;
	private SharedPreferences prefs = NineGameClientApplication.getInstance().getPrefs();
	List  items;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These initializers run after the super constructor returns, so they read context2 as the
	 * base class left it; the cast requires that context to be a MainActivity.
	 */
	MainActivity activity = (MainActivity) context2;
	Resources resources = context2.getResources();
	
	public TestListPage(Context context) {
		super(context, R.layout.settings_test_listview);
		resources = context.getResources();
		listView = (ListView) findViewById2(R.id.listview);
		
		RelativeLayout top_bar_linearlayout = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
	    ImageButton btnHeaderBarBack = (ImageButton) top_bar_linearlayout.findViewById(R.id.btnHeaderBarBack);
	    btnHeaderBarBack.setOnClickListener(new BackClickListener(this));
	
		// items must be loaded before setAdapter below, because the adapter's getCount reads
		// page.items.
		initServices();
		
		listView.setAdapter(new ListAdapter2(this));
	}
	
	public void initServices(){
		NotificationDao dao = DaoFactory.getDao(NotificationDao.class);
		items = dao.queryAll();
	}

}
