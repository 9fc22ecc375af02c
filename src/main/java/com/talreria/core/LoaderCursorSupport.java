/*
 * Hosts one category screen. The activity adds a single list fragment to fragment_container and
 * passes its intent extras to it as arguments. The fragment settles on a category key from the
 * arguments, an orphan extra or a push extra. It finds that category's configuration in the
 * application's tabs, picks a plain, grid or horizontal adapter and requests the category's
 * content. Taps on content headers all pass through contentHeaderClick, which dispatches on the
 * header's data type to nested lists, entry views, maps, calls, SMS, email, downloads or games. On
 * tablets it swaps fragments inside the same activity; on phones it starts activities. The
 * fragment's categoryKey, cConfig and adapter are shared state that nested-list taps and searches
 * replace, and a retained headless fragment tagged with the category key runs a thread that blocks
 * until that fragment is destroyed.
 */
package com.talreria.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ExpandableListFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SearchViewCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.zxing.client.android.CaptureActivity;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.BriefcaseItem;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.tablet.fragment.SearchFragment;
import com.talreria.core.tablet.fragment.TabletEntryViewFragment;
import com.talreria.core.tablet.fragment.TabletMapViewFragment;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListGridAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Iterator;
import java.util.List;

public class LoaderCursorSupport extends SherlockBaseAppActivity {
	private static final int SCAN_QR_CODE_REQUEST = 1;
	/**
	 * Extra key that callByPhone sets to true on the call intent it builds.
	 */
	public static String FROM_PHONE_CALL = "fromPhoneCall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initUI runs, because initUI adds the list fragment to
		// this layout's fragment_container.
		setContentView(R.layout.fragment_retain_instance);
		initUIWhenLoaded();
	}

	/**
	 * Shows the category of the intent ("category", "isGrid") in fragment_container, once.
	 */
	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		// A recreated activity already has the restored fragment in the container, so a new one is
		// added only when the slot is empty.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			CursorLoaderListFragment fragment = new CursorLoaderListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
			// Runs the add at once instead of later on the main loop, so the fragment is attached
			// by the time initUI returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}   
	
	/**
	 * Expandable list of the content headers of a category. The layout of the list (plain, grid or horizontal)
	 * depends on the type of the category.
	 */
	public static class CursorLoaderListFragment extends ExpandableListFragment implements CategoriesContentListGridAdapter.ContentHeaderClickListener, CategoriesContentHorizontalListAdapter.HorizontalContentHeaderClick {


		/**
		 * Adapter for the current category, replaced by initContent and by initSearchContent.
		 */
		CategoriesContentListAdapter mCategoriesContentListAdapter;
		
		/**
		 * Static, so it is shared by every instance; startTwitterThread cycles it through 1 to 16.
		 */
		static int tweetNumber = 0;
        /**
         * Key of the category shown before the last nested-list tap; static, so there is one value
         * for all instances.
         */
        public static String prevCategoryKey = null;
		Animation leftToRightAnimation;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			 
			super.onActivityCreated(savedInstanceState);
			setEmptyText("Loading..");


			
			// Keys are resolved in this order: the category argument, then the orphan key when the
			// activity intent is flagged orphan, then a push key, which is read after the retained
			// fragment has been tagged.
			categoryKey = getArguments().getString("category");
			boolean isOrphan = getActivity().getIntent().getBooleanExtra("isOrphan", false);
			if(isOrphan){
				categoryKey = getActivity().getIntent().getStringExtra("orphanKey");
				// Clears the flag on the intent, so a later creation from the same intent takes
				// the category argument again.
				getActivity().getIntent().putExtra("isOrphan", false);
			}
			boolean isMap = getArguments().getBoolean("isMap");
			
			isGrid = getArguments().getBoolean("isGrid");
			Log.i("SherlockBaseAppActivity", "animation= isGrid "+isGrid);
			// A map category opens the map instead, and none of the list setup below runs.
			if(isMap){
				int topMargin = getArguments().getInt("topMargin");
				showOnTheMap(null, topMargin);
			}else{
					try{
						setHasOptionsMenu(true);
					}catch(Exception e){
						
					}
				

	
			// find the retained fragment on activity restarts
			FragmentManager fm = getFragmentManager();
			// The retained fragment survives recreation, so a lookup by the category key finds the
			// instance left by the previous activity.
			mWorkFragment = (RetainedFragment) fm.findFragmentByTag(categoryKey);
	
			// create the fragment and data the first time
			if (mWorkFragment == null) {
				// add the fragment
				mWorkFragment = new RetainedFragment();
				// Setting the target lets the retained fragment reach this list fragment.
				mWorkFragment.setTargetFragment(this,
						0);
				
				// Tagged with the key before the push override below, so a pushed category still
				// uses the tag of the original key.
				fm.beginTransaction().add(mWorkFragment, categoryKey).commit();

			}
			
			String categoryKeyFromPush = getActivity().getIntent().getStringExtra("category_push");
			// A push key beats the others and is removed from the intent, so it is taken only
			// once.
			if(categoryKeyFromPush != null && !categoryKeyFromPush.equals("")){
				categoryKey = categoryKeyFromPush;
				// remove the category_push extra from the activity intent
				getActivity().getIntent().removeExtra("category_push");
				
			}
						
			
			// initContent uses the list view, which exists here because onActivityCreated runs
			// after the fragment's view is created.
			initContent(categoryKey);
			
			leftToRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.lefttoright);
			// At animation end a message naming the animation goes to mHandler. The field is read
			// when the animation ends, so the message reaches the handler assigned below.
			leftToRightAnimation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("animationName", "lefttoright");
					msg.setData(b);
					mHandler.sendMessage(msg);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
			
			mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					
				}
				
			};
			
			// The dialog is captured by mProgressHandler. That handler shows it on a startProgress
			// message, hides it on hideProgress and ignores any other command.
			final ProgressDialog progressDialog = new ProgressDialog(getActivity(), 0);
	        progressDialog.setMessage(getResources().getString(R.string.loading));
			
			mProgressHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// The command travels under the same animationName key that the animation
					// listener uses.
					String command = msg.getData().getString("animationName");
					if (command.equals("startProgress")) {
	                    progressDialog.show();
					}else if(command.equals("hideProgress")){
						progressDialog.hide();
					}
				}
				
			};
			}

		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		/**
		 * Adds a briefcase entry only when the configuration has an item for the key; a missing
		 * key adds nothing. Photos open ImageThumbnailsActivity and every other key opens
		 * ToolsFragmentActivity; both receive the key as toolsActionParam.
		 */
		private void addBriefcaseMenuItem(SubMenu subMenu1, String briefCaseKey, int icon, boolean isPhoto){
   		 BriefcaseItem item = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getBriefcaseItems().get(briefCaseKey);
			if (item != null) {
				MenuItem mi;
				// A key containing bookmark, in any letter case, gets the fixed title Bookmarks
				// instead of the item's own title.
				if(briefCaseKey.toLowerCase().contains("bookmark")){
					mi = subMenu1.add("Bookmarks");
				}else{
					mi=	subMenu1.add(item.getTitle());
				}
				
				mi.setIcon(icon);
							
				Intent showEntryIntent;
				if(isPhoto){
					showEntryIntent = new Intent(getActivity(), ImageThumbnailsActivity.class);	
				}else{
					showEntryIntent =new Intent(getActivity(), ToolsFragmentActivity.class);		 
				}
		 			// REORDER_TO_FRONT brings an already running instance of the target activity
		 			// forward instead of stacking a new one.
		 			showEntryIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 		 		
					showEntryIntent.putExtra("toolsActionParam", briefCaseKey);
				
					mi.setIntent(showEntryIntent);
			}				
		}
   
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Once the flag is set, every later call leaves the menu untouched. Only the tablet
			// path below sets it, and on tablets nothing is added to the menu.
			if (App.isFragmentInitiated)
				return;
			ApplicationConfiguration ac = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration();
			if(!App.isTablet){
				final MenuItem item = menu.add("");
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// The primary action is a search view when the primary function URL contains
				// Search. Otherwise it is an icon loaded from the configured image at 90 dp
				// square.
				if (ac.getPrimaryFunctionUrl().contains("Search")) {
					item.setIcon(R.drawable.ic_action_search2);
					
					View searchView = SearchViewCompat.newSearchView(getActivity());
					
					// newSearchView can return null; the item then stays a plain icon with no
					// action view.
					if(searchView != null){
						((SearchView) searchView).setOnCloseListener(new SearchCloseListener(this));
						SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
							@Override
							public boolean onQueryTextSubmit(String query) {
								// A submitted query becomes a Search category configuration stored
								// in cConfig and keyed by the query plus a fixed suffix. An empty
								// query leaves the URL unset.
								CategoryConfiguration config = new CategoryConfiguration();
								if (query.length() > 0) {
									config.setUrl(query);
								}
								config.setType("Search");
								config.setKey(query+"841979gdfngnert");
								config.setGridLayoutColumns(1);
								
								cConfig = config;
								try {
									initSearchContent(query, getActivity());

								} catch (Exception e) {
									e.printStackTrace();
								}
								// Hides the keyboard using the window token of the view that
								// currently has focus.
								Utils.hideKeyboard(getActivity(),getActivity().getCurrentFocus().getWindowToken());
								return true;
							}
							@Override
							public boolean onQueryTextChange(String query) {

								// Returning true on each keystroke means typing alone starts no
								// search; only submitting does.
								return true;
							}
						});
						item.setActionView(searchView);
					}
				} else {
					Utils.setDrawable(ac.getPrimaryFunctionImageSrc(),
							Utils.fromDipToPixels(getActivity(), 90), Utils
									.fromDipToPixels(getActivity(), 90),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap mainImage) {

									// The icon is set only when the image finishes loading; after
									// a failure or a cancel the item has no icon.
									item.setIcon(new BitmapDrawable(mainImage));

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
				// The secondary action is a briefcase submenu when the secondary URL contains
				// Briefcase. Otherwise it is another icon item, loaded the same way as the primary
				// one.
				if (ac.getSecondaryFunctionUrl().contains("Briefcase")) {
					 final   SubMenu subMenu1 = menu.addSubMenu("");					 
					 addBriefcaseMenuItem(subMenu1,"Bookmarks", R.drawable.ic_menu_bookmarks, false);
					 addBriefcaseMenuItem(subMenu1,"Notes", R.drawable.ic_menu_notes, false);
					 addBriefcaseMenuItem(subMenu1,"Documents", R.drawable.ic_menu_documents, false);
					 addBriefcaseMenuItem(subMenu1,"Passkeys", R.drawable.ic_menu_passkeys, false);
					 addBriefcaseMenuItem(subMenu1,"Photos", R.drawable.ic_menu_passkeys, true);					 
					// The submenu's own item carries the overflow icon and is always shown in the
					// action bar.
					MenuItem subMenu1Item = subMenu1.getItem();
					subMenu1Item.setIcon(R.drawable.ic_action_overflow2);
					subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					final MenuItem item2 = menu.add("");
					item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					Utils.setDrawable(ac.getSecondaryFunctionImageSrc(),
							Utils.fromDipToPixels(getActivity(), 90), Utils
									.fromDipToPixels(getActivity(), 90),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap mainImage) {

									item2.setIcon(new BitmapDrawable(mainImage));

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			}
			if(App.isTablet){
				App.isFragmentInitiated = true;
			}
		}
		
		boolean isAnimationRunning = false;
		/**
		 * Replaced in onActivityCreated; this first handler serves only messages sent before that.
		 */
		Handler mHandler = new Handler();
		Handler mProgressHandler = new Handler();
		
		private Animation backgroundAnimation;		
		
		/**
		 * Makes key the current category and rebuilds the adapter for it. The first category in
		 * any tab whose key matches supplies its type and becomes cConfig. If none matches, the
		 * type is null and the plain adapter is built with the previous cConfig. When the
		 * application configuration is null, only App.currentCategoryKey changes.
		 */
		public void initContent(String key) {
			App.currentCategoryKey = key;
			Bundle contentBundle = new Bundle();
			contentBundle.putString("category", key);
			String tabkey=null;
			String categoryType = null;
			if (((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration() != null) {
				List<TabConfiguration> listTabs = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getTabs();
				tabsLoop:
				for (TabConfiguration tc : listTabs) {
					for (CategoryConfiguration cc : tc.getCategories()) {
						if (key.equals(cc.getKey())) {
							categoryType = cc.getType();
							tabkey = tc.getKey();
							cConfig = cc;
							break tabsLoop;
						}
					}
				}
				// Example: type List:Grid gives the grid adapter and sets hasGrid to true, while
				// ListMetro gives the horizontal adapter and leaves hasGrid as it was.
				if ("ListGrid".equals(categoryType) || "List:Grid".equals(categoryType) ) {
					mCategoriesContentListAdapter = new CategoriesContentListGridAdapter(
							getActivity(),this, ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(), cConfig);
					hasGrid = true;
					
				} else if ("ListMetro".equals(categoryType) || "List:Metro".equals(categoryType)) {
					
					mCategoriesContentListAdapter = new CategoriesContentHorizontalListAdapter(
							getActivity(),this, ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(), cConfig);
				
					
				} else if("ListMultiView".equals(categoryType) && !App.isTablet) {
					// On a phone, a multi-view category opens HTMLViewActivity once its content
					// arrives, instead of showing a list. The flag is reset here, so each new
					// request may start the activity once.
					ignoreSecondCall = false;
					try {
						BaseAppHelper.getResourceManager().getCategoryContentList(((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(),
										((SherlockBaseAppActivity)getActivity()).getSessionId(),
										key,false,null, new RequestCallback<CategoryContentList>() {

					
							@Override	
							public void onRequestComplete(CategoryContentList resource) {

								// the content list may be delivered twice, only the first one is shown
								// (and none after the fragment has left its activity, a recreation)
								if(!ignoreSecondCall && resource != null && getActivity() != null)
									startActivity(getShowMultiViewIntent(null, key));

								ignoreSecondCall = true;

							}
						});
						
						

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Returns before the adapter setup and loadData, so
					// mCategoriesContentListAdapter keeps its previous value.
					return;
				}else{
				mCategoriesContentListAdapter = new CategoriesContentListAdapter(getActivity(),
						((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(), cConfig);
				hasGrid = false;
				}
			
				// The adapter leaves search mode and the list view routes child clicks to
				// onChildClick before loadData requests the content.
				mCategoriesContentListAdapter.setSearch(false);
				mCategoriesContentListAdapter.notifyDataSetChanged();
				getExpandableListView().setClickable(true);
				getExpandableListView().setOnChildClickListener(this);
				getExpandableListView().setGroupIndicator(null);
				loadData(key);
			}
		}
		
		/**
		 * Builds an HTMLViewActivity intent in a new task, carrying the category key under
		 * category.
		 */
		public Intent getShowMultiViewIntent(String tabkey, String category_key) {
			Intent showCategoryIntent = new Intent(getActivity(), HTMLViewActivity.class);
			showCategoryIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			showCategoryIntent.putExtra("category", category_key);

			return showCategoryIntent;
		}
		
		/**
		 * Replaces the list with search results. A fresh adapter in search mode, with no category
		 * configuration, is attached to the list view and the activity's loading indicator starts.
		 * The search callback stops the indicator, hands the results and the keyword to the
		 * adapter, and expands every group so all hits are visible. Exceptions in the callback are
		 * swallowed.
		 */
		public void initSearchContent(String keyword, FragmentActivity activity) throws Exception {
			List<TabConfiguration> listTabs = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getTabs();
			for (TabConfiguration tc : listTabs) {
				Iterator<CategoryConfiguration> iterator = tc.getCategories().iterator();
				if (iterator.hasNext()) {
					iterator.next();
					break;
				}
			}
				mCategoriesContentListAdapter = new CategoriesContentListAdapter(activity,
						((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(), null);
				mCategoriesContentListAdapter.setSearch(true);


				ExpandableListView categoriesListView = getExpandableListView();
				mCategoriesContentListAdapter.resume(categoriesListView);
				try{
				((SherlockBaseAppActivity)getActivity()).startLoading();
				}catch(Exception e){}
				
			BaseAppHelper.getResourceManager().search(((SherlockBaseAppActivity)getActivity()).getSessionId(), keyword,
					new RequestCallback<CategoryContentList>() {

				@Override
				public void onRequestComplete(CategoryContentList resource) {
					try{
					((SherlockBaseAppActivity)getActivity()).finishLoading();
					mCategoriesContentListAdapter.changeCursor(resource, keyword);
					for (int i = 0; i < mCategoriesContentListAdapter.getGroupCount(); i++) {
						getExpandableListView().expandGroup(i);
					}
					}catch(Exception e){}
						
					}
				});
			}
		
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		
		
			
			
		}

		/**
		 * The parameter shadows the field.
		 */
		public void loadData(final String categoryKey) {



			try {
					// Requests the content for the key given, and CategoryListLoadedCallback
					// receives both this fragment and that key. Any exception from the request is
					// swallowed, and the empty-text step below is then skipped.
					BaseAppHelper.getResourceManager().getCategoryContentList(((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration(),
							((SherlockBaseAppActivity)getActivity()).getSessionId(),
							categoryKey,false,null,
							new CategoryListLoadedCallback(this, categoryKey));
					// Clears the loading text when no adapter exists to fill the list.
					if(mCategoriesContentListAdapter == null)
						setEmptyText("");
			
			} catch (Exception e) {
		
			}
		
	
		}
		
		/**
		 * isGrid comes from the isGrid argument; hasGrid is set from the category type by
		 * initContent and cleared by nested-list taps.
		 */
		boolean hasGrid = false, isGrid = false;
		
		CategoryConfiguration cConfig = null;
		/**
		 * Guards the multi-view callback, so the activity is started at most once per request.
		 */
		boolean ignoreSecondCall = false;
		
		/**
		 * Key of the category on screen. It changes on nested-list taps and is the key under which
		 * notification state is saved.
		 */
		String categoryKey ;
		
		/**
		 * Starts a new thread on each call. The thread advances the shared tweetNumber (15 becomes
		 * 16, and 16 wraps to 1) and, when the application's gateway exists, enables the feed and
		 * fetches it for the current categoryKey. Any exception, including one from a detached
		 * fragment, is swallowed.
		 */
		final void startTwitterThread() {
		    Thread thread = new Thread() {
		        public void run() {
		 
		        	try{
		        		
		        		if(tweetNumber>=16){
		        			tweetNumber = 1;
		        		}else{
		        			tweetNumber++;
		        		}
		        		if(((CybergatewayApp)getActivity().getApplication()).mCyberGateway!= null){
		        			((CybergatewayApp)getActivity().getApplication()).mCyberGateway.enableTwitterFeed();
		        			((CybergatewayApp)getActivity().getApplication()).mCyberGateway.getTwits(categoryKey);
		        		}
		        		
		        	}catch(Exception e){
		        		
		        	}
		            
		        }
		    };
		    thread.start();
		}
		
		/**
		 * The retained worker fragment, found or created in onActivityCreated.
		 */
		private Fragment mWorkFragment;
		
		
		/**
		 * Loads the background image named by the content, sized to the list view's current width
		 * and height, and passes the result with the display to ListBackgroundAction. A null
		 * resource or an empty image source leaves the background alone. Before layout the view's
		 * size is zero.
		 */
		final void initListBackground(CategoryContentList resource, final ExpandableListView categoriesListView) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Integer width = 0;
			Integer height = 0;
			if (resource != null) {
				if (!Utils.isEmpty(resource.getBackgroundImageSrc())) {
					
					width = categoriesListView.getWidth();
					height = categoriesListView.getHeight();

					Utils.setDrawable(resource.getBackgroundImageSrc(),
							width, height,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View contentView, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View contentView, Bitmap mainImage) {
									new ListBackgroundAction(CursorLoaderListFragment.this, display, categoriesListView).action(new BitmapDrawable(getResources(), mainImage));

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			}
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			// Passes the tapped child header on to the common click path; returning true marks the
			// click as handled.
			ContentHeader ch = mCategoriesContentListAdapter.getChild(groupPosition,
					childPosition);
			
			mCategoriesContentListAdapter.getGroup(
					groupPosition);
			
			
			
			
			onContentHeaderClick(ch);
			return true;

		}
		
		/**
		 * Places the call directly with ACTION_CALL. The replace normalises a number that is
		 * already prefixed: tel:555-1234 first becomes tel:tel:555-1234 and then tel:555-1234
		 * again.
		 */
		private void callByPhone(final String number) {
			String uri = "tel:" + number;
			uri = uri.replaceAll("tel:tel:", "tel:");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			intent.putExtra(LoaderCursorSupport.FROM_PHONE_CALL, true);
			startActivity(intent);
		}

		/**
		 * Opens the barcode scanner as an ordinary activity, so no result comes back to this
		 * fragment.
		 */
		private void scanQRCode(ContentHeader cch) {
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
		}
		
		/**
		 * When the title is a valid SMS address, sends to it with the summary as the body.
		 * Otherwise, when the summary is a valid address, sends to it with no body. If neither
		 * qualifies, nothing is sent.
		 */
		public void sendSMS(String title, String summary) {
			if (PhoneNumberUtils.isWellFormedSmsAddress(title)) {
				Utils.sendSMS(getActivity(), title, summary);
			} else if (PhoneNumberUtils.isWellFormedSmsAddress(summary)) {
				Utils.sendSMS(getActivity(), summary, null);
			}
		}

		/**
		 * Fetches the content item and lets DocumentLoadedCallback handle it with this fragment
		 * and the item id; failures are only logged.
		 */
		private void download(final String cid, final String contentType) {
			try {
				BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity)getActivity()).getSessionId(), cid,
						new DocumentLoadedCallback(this, cid));
			} catch (Exception e) {
				Log.e("SherlockBaseAppActivity", "init data", e);
			}
		}
		
		/**
		 * On tablets the item is shown in this activity's map fragment. On phones
		 * FragmentTabsPager starts on the first tab, by position, that holds a category of type
		 * Map, with that category as tag and the item id under category. If no tab holds a map
		 * category, the intent starts without these extras.
		 */
		protected void showOnTheMap(String cid, int topMargin) {
			
			if (App.isTablet) {
				showMapFragment(cid, null);
			} else {
				Intent showCategoryIntent = new Intent(getActivity(), FragmentTabsPager.class);
				showCategoryIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				List<TabConfiguration> listTabs = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getTabs();
				
				// open the first tab that holds a map category
				tabsLoop:
				for (int i = 0; i < listTabs.size(); i++) {
				
					
					TabConfiguration tc = listTabs.get(i);
					
					for(CategoryConfiguration ccf: tc.getCategories()){
						if(ccf.getType().equals("Map")){
							showCategoryIntent.putExtra(FragmentTabsPager.ITEM_POSITION, i);
							showCategoryIntent.putExtra("tag", ccf.getKey());
							showCategoryIntent.putExtra("category", cid);
							showCategoryIntent.putExtra("isMap", true);
							break tabsLoop;
						}
					}
				}
					startActivity(showCategoryIntent);
			}
		}
										
		
		/**
		 * Builds an intent for a map class resolved by name, carrying the item id and the top
		 * margin; returns null when the class lookup fails.
		 */
		private Intent getShowOnTheMapIntent(String cid, int topMargin) {
			Intent intent;
			try {

				intent = new Intent(
						getActivity(),
						Class.forName("com.talreria.core.MapViewFragmentActivity.MapFragment"));
				intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("itemId", cid);
				intent.putExtra("topMargin", topMargin);
			} catch (ClassNotFoundException e) {
				intent = null;
				Log.e("SherlockBaseAppActivity",
						"Unable to find MapViewFragmentActivity class", e);
			}
			return intent;
		}

		/**
		 * Shows the map inside this activity. When the lower-case manufacturer equals App.AMAZON,
		 * the entry view is shown and updated for the item instead. Otherwise the entry view's
		 * measured width is read before the view is hidden, and search is hidden. The MAP_FRAGMENT
		 * fragment is then shown and reinitialised with the item and list category, or created
		 * with that width and added to fragment_container.
		 */
		private void showMapFragment(String itemId, String mapListCategory) {

			int fragmentWidth=0;	
			
			TabletEntryViewFragment details = (TabletEntryViewFragment) getActivity().getSupportFragmentManager()
														.findFragmentById(R.id.entry_view_fragment);
		
						
				
			int orientation = getResources().getConfiguration().orientation;
			if (App.manufacturer.toLowerCase().equals(App.AMAZON)) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.show(details);
				ft.commit();
				details.updateEntryView(itemId, getActivity(), false, true, false);
			}else{
			
				fragmentWidth = details.getView().getMeasuredWidth();
				
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.hide(details);
				ft.commit();
				
				SearchFragment searchFragment = (SearchFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"SEARCH_FRAGMENT");
				if (searchFragment != null) {
					// Hide search
					ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.hide(searchFragment);
					ft.commit();
				}
				
				TabletMapViewFragment mf = (TabletMapViewFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"MAP_FRAGMENT");
				Bundle b = new Bundle();
				b.putString("category", itemId);
				b.putString("map_list_category", mapListCategory);
				if (mf != null) {
					ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.show(mf);
					ft.commit();
					mf.initializeMap(b);
				} else {
					TabletMapViewFragment newMapFragment = new TabletMapViewFragment();

					newMapFragment.fragmentWidth = fragmentWidth;
					newMapFragment.setArguments(b);
					getActivity().getSupportFragmentManager().beginTransaction()
													.add(R.id.fragment_container, newMapFragment, "MAP_FRAGMENT").commit();

				}
			
			}
		}
		
		/**
		 * Routes like showOnTheMap, but the category id travels as map_list_category with
		 * isMapList set, and the tablet map receives it as its list category.
		 */
		protected void showListOnTheMap(String tabKey, String cid) {
			
			if (App.isTablet) {
				showMapFragment(null, cid);
			} else {
				Intent showCategoryIntent = new Intent(getActivity(), FragmentTabsPager.class);
				showCategoryIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				List<TabConfiguration> listTabs = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getTabs();
				
				// open the first tab that holds a map category
				tabsLoop:
				for (int i = 0; i < listTabs.size(); i++) {
				
					
					TabConfiguration tc = listTabs.get(i);
					
					for(CategoryConfiguration ccf: tc.getCategories()){
						if(ccf.getType().equals("Map")){
							showCategoryIntent.putExtra(FragmentTabsPager.ITEM_POSITION, i);
							showCategoryIntent.putExtra("tag", ccf.getKey());
							showCategoryIntent.putExtra("map_list_category", cid);
							showCategoryIntent.putExtra("isMapList", true);
							break tabsLoop;
						}
					}
				}
					startActivity(showCategoryIntent);
			}
		}

		/**
		 * Opens a pushed item: a map list shows its category on the map, anything else loads the
		 * item and opens its header.
		 */
		public void showContent(String cid, boolean isMapList) {
			if (isMapList) {
				showListOnTheMap(null, cid);
			} else {
				// PushedItemLoadedCallback receives this fragment, so it can open the item once it
				// is loaded.
				BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity)getActivity()).getSessionId(), cid,
						new PushedItemLoadedCallback(this));
			}
		}

		@Override
		public void onHorizontalContentHeaderClick(ContentHeader cch) {
			// Both adapter click interfaces end in contentHeaderClick.
			contentHeaderClick(cch);
		}
		@Override
		public void onContentHeaderClick(ContentHeader cch) {
			contentHeaderClick(cch);
		}
		/**
		 * Handles a tap in two steps. First, an unviewed header in a notification list is marked
		 * viewed, the whole list is saved under categoryKey and the widgets are refreshed. Then
		 * the header's data type picks the action. isNeedNotify stays true only for the Phone,
		 * Email, GeoPosition, GeoList, QR and SMS types.
		 */
		public void	contentHeaderClick(final ContentHeader cch){
				
				boolean isNeedNotify = true;
				
				if(!cch.isViewed()){
				
					if(mCategoriesContentListAdapter != null){
					
					    // Needs a non-null adapter; only lists flagged as notifications track
					    // viewed state.
					    if(mCategoriesContentListAdapter.getCategoryContentList().isNotification()){
					    	cch.setViewed(true);
					    	BaseAppHelper.getResourceManager().saveCategoryContentList(categoryKey, mCategoriesContentListAdapter.getCategoryContentList());
	    					NotificationService.updateWidgets(getActivity().getApplicationContext());
					    }
	    				
				    }
				}
				
				// A nested list replaces the content in place. The old key moves to
				// prevCategoryKey and the header's id becomes categoryKey. The logo is loaded for
				// the nested list, and initContent rebuilds the adapter.
				if ("List".equals(cch.getContentDataType())) {
					prevCategoryKey = categoryKey;
					categoryKey = cch.getCid();
					Utils.setDrawable(((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getLogoImage(),
							Utils.fromDipToPixels(getActivity(), 90), Utils
									.fromDipToPixels(getActivity(), 90),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap mainImage) {
									new NestedListLogoAction(CursorLoaderListFragment.this).action(new BitmapDrawable(mainImage));
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
					
					
					initContent(cch.getCid());
					// Set after initContent, so a nested list leaves hasGrid false even when
					// initContent set it.
					hasGrid = false;
					isNeedNotify = false;
					
				} else if ("ListMetro".equals(cch.getContentDataType()) || "List:Metro".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).showHorizontalList(null,
							cch.getCid());
					// Horizontal lists open through the activity instead of in place.
					isNeedNotify = false;
				} else if ("GroupList".equals(cch.getContentDataType())) {
					
					try {
						// A GroupList item is fetched first; GroupListItemLoadedCallback acts on
						// the loaded item.
						BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity)getActivity()).getSessionId(),
								cch.getCid(), new GroupListItemLoadedCallback(this));
					} catch (Exception e) {
						Log.e("SherlockBaseAppActivity", "init data", e);
					}
					isNeedNotify = false;
				} else if ("HTML".equals(cch.getContentDataType()) || "SSIDRequired1".equals(cch.getContentDataType())) {
					// On tablets the entry view in this activity shows the item. The drawer closes
					// in portrait, the search and map fragments are hidden, and the entry view is
					// shown and updated. Phones open the entry through the activity.
					if (App.isTablet) {
						if((((TabletFragmentTabsPager) getActivity()).orientation == Configuration.ORIENTATION_PORTRAIT)){
							// close drawer 
							((TabletFragmentTabsPager) getActivity()).closeDrawer();
						}
						TabletEntryViewFragment details = (TabletEntryViewFragment) getActivity()
								.getSupportFragmentManager().findFragmentById(
										R.id.entry_view_fragment);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						if (details != null) {
							ft.show(details);
						}
						ft.commit();
						SearchFragment searchFragment = (SearchFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"SEARCH_FRAGMENT");
						if (searchFragment != null) {
							// Hide search
							ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.hide(searchFragment);
							ft.commit();
						}
						TabletMapViewFragment mapFragment = (TabletMapViewFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"MAP_FRAGMENT");
						if (mapFragment != null) {
							// Hide map
							ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.hide(mapFragment);
							ft.commit();
						}
						// If there is no entry view fragment, a new one showing the item replaces the
						// container and the change goes on the back stack, so Back restores the list.
						if (details != null) {
							details.updateEntryView(cch.getCid(), getActivity(), false, false, false);
						} else {
							TabletEntryViewFragment newDetailsFragment = new TabletEntryViewFragment();
							FragmentTransaction newft = getActivity().getSupportFragmentManager().beginTransaction();
							newft.replace(R.id.fragment_container, newDetailsFragment);
							newft.addToBackStack(null);
							newft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							newft.commit();
							getActivity().getSupportFragmentManager().executePendingTransactions();
							newDetailsFragment.updateEntryView(cch.getCid(), getActivity(), false, false, false);
						}
					} else {
						((SherlockBaseAppActivity) getActivity()).showEntry(false, cch.getCid());
					}
					isNeedNotify = false;
				} else if ("HTMLActiveLocation".equals(cch.getContentDataType())) {

					// Same flow as HTML without closing the drawer; the last flag passed to
					// updateEntryView and showEntry is true here.
					if (App.isTablet) {
						TabletEntryViewFragment details = (TabletEntryViewFragment) getActivity()
																	.getSupportFragmentManager()
																		.findFragmentById(R.id.entry_view_fragment);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						if (details != null) {
							ft.show(details);
						}
						ft.commit();
						SearchFragment searchFragment = (SearchFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"SEARCH_FRAGMENT");
						if (searchFragment != null) {
							// Hide search
							ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.hide(searchFragment);
							ft.commit();
						}
						TabletMapViewFragment mapFragment = (TabletMapViewFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"MAP_FRAGMENT");
						if (mapFragment != null) {
							// Hide map
							ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.hide(mapFragment);
							ft.commit();
						}
						if (details != null) {
							details.updateEntryView(cch.getCid(), getActivity(), false, false, true);
						} else {
							TabletEntryViewFragment newDetailsFragment = new TabletEntryViewFragment();
							FragmentTransaction newft = getActivity().getSupportFragmentManager().beginTransaction();
							newft.replace(R.id.fragment_container, newDetailsFragment);
							newft.addToBackStack(null);
							newft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							newft.commit();
							getActivity().getSupportFragmentManager().executePendingTransactions();
							newDetailsFragment.updateEntryView(cch.getCid(), getActivity(), false, false, true);
						}
					} else {
						((SherlockBaseAppActivity) getActivity()).showEntry(true, cch.getCid());
					}
					isNeedNotify = false;
				} else if ("Phone".equals(cch.getContentDataType())) {				
					// The title is used only if every character is dialable once parentheses,
					// spaces and hyphens are removed. Example: (555) 123-4567 reduces to
					// 5551234567 and qualifies.
					boolean useTitle = true;
					Log.i("SherlockBaseAppActivity", "CCH title= "+ cch.getTitle());
					char number[] = cch.getTitle().replaceAll("[() -]", "").toCharArray();
					for (char c : number) {
				        if (!PhoneNumberUtils.isDialable(c)) {
				        	useTitle = false;
				        	break;
				        }
					}
					
					// A non-empty external reference, also stripped of tel:, wins when all its
					// characters are dialable; otherwise the title is called, and failing that the
					// summary. The unstripped text is passed on, and callByPhone collapses a
					// doubled tel: prefix.
					boolean useExtRef = false;
					if(cch.getExternalReference() != null){ 
						if(!cch.getExternalReference().equals("") ){
							useExtRef = true;
							number = cch.getExternalReference().replaceAll("[() -]", "").replaceAll("tel:", "").toCharArray();
							for (char c : number) {
						        if (!PhoneNumberUtils.isDialable(c)) {
						        	useExtRef = false;
						        	break;
						        }
							}
						}
					}
					if(useExtRef){
						callByPhone(cch.getExternalReference());
					}else{					
						if(useTitle){
							callByPhone(cch.getTitle());
						}else{
							callByPhone(cch.getSummary());
						}
					}
				} else if ("Email".equals(cch.getContentDataType())) {
					if (cch.getSummary().equals("")) {
						cch.getTitle();
					}
					
					// The email is composed from the header on a separate thread.
					new EmailContentThread(this, cch).start();
				} else if ("GeoPosition".equals(cch.getContentDataType())) {
					showOnTheMap(cch.getCid(), 0);
					
					
					
				} else if ("GeoList".equals(cch.getContentDataType())) {
					showListOnTheMap(null, cch.getCid());
				} else if ("QR".equals(cch.getContentDataType())) {
					scanQRCode(cch);
				} else if ("SMS".equals(cch.getContentDataType())) {
					sendSMS(cch.getTitle(), cch.getSummary());
				} else if ("Document".equals(cch.getContentDataType())) {
					// Document, Audio and Video all fetch the item through download.
					download(cch.getCid(), null);
					isNeedNotify = false;
				} else if ("Audio".equals(cch.getContentDataType())) {
					download(cch.getCid(), "audio");
					isNeedNotify = false;
				} else if ("Video".equals(cch.getContentDataType())) {
					download(cch.getCid(), "video");
					isNeedNotify = false;
				} else if ("StaticDisplay".equals(cch.getContentDataType())) {
					isNeedNotify = false;
				} else if ("Static".equals(cch.getContentDataType())) {
					isNeedNotify = false;
				}  else if ("TwitterFeed".equals(cch.getContentType())) {
					isNeedNotify = false;
				}  else if ("VirtualPostcards".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).showPostcard(cch.getCid());
					isNeedNotify = false;
				} else if ("GameTotalBlast".equals(cch.getContentDataType())) {				
					((SherlockBaseAppActivity) getActivity()).openUnityGame();
					isNeedNotify = false;
				} else if ("GameEmeraldFalls".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openUnityGame();
					isNeedNotify = false;
				} else if ("GameWildHuskies".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openUnityGame();
					isNeedNotify = false;
				} else if ("GameRoulette".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openRoulette();
					isNeedNotify = false;
				} else if ("GameAllThatJazz".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openUnityGame();
					isNeedNotify = false;
				} else if ("Velvaro".equals(cch.getContentDataType())) {
					isNeedNotify = false;
					((SherlockBaseAppActivity) getActivity()).startVelvaro(cch);
				} else if ("GameVideoPoker".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openVideoPoker();
					isNeedNotify = false;
				} else if ("GameIAPVideoPoker".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openVideoPoker();
					isNeedNotify = false;
				} else if ("GameBlackJack".equals(cch.getContentDataType()) || "GameIAPBlackJack".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).openBlackJack();
					isNeedNotify = false;
				} else if ("HTML5Game".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).showMobileWagering(cch.getExternalReference());
					isNeedNotify = false;
				} else if ("SSIDRequired".equals(cch.getContentDataType()) || "MobileWageringFreePlay".equals(cch.getContentDataType())) {
					((SherlockBaseAppActivity) getActivity()).showWagering(cch.getExternalReference());
					isNeedNotify = false;
				} else {				
					((SherlockBaseAppActivity) getActivity()).showEntry(false, cch.getCid());
					isNeedNotify = false;
				}
				
				if(isNeedNotify){
					new Thread(){
						public void run() {
						};
					}.start();
				
				}
			}
			
			
	}

	/**
	 * Headless worker fragment kept across configuration changes. Its thread blocks on its own
	 * monitor until onDestroy sets mQuiting.
	 */
	public static class RetainedFragment extends SherlockFragment {

		int mPosition;
		/**
		 * True while the fragment is attached to a created activity; cleared on detach and on
		 * destroy.
		 */
		boolean mReady = false;
		/**
		 * Once true, the worker thread's wait loop ends.
		 */
		boolean mQuiting = false;

		/**
		 * Inside run, this is the thread itself: the same object the lifecycle methods lock and
		 * notify as mThread, so their notify wakes this wait. An interrupt also ends the thread.
		 */
		final Thread mThread = new Thread() {

			@Override
			public void run() {
				// waits until the fragment is destroyed
				synchronized (this) {
					while (!mQuiting) {
						try {
							wait();
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
	        
	        // A retained instance gets onCreate once, so the thread is started once per instance;
	        // starting the same Thread a second time would throw.
	        mThread.start();
	        
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.fragment_retain_instance,
					container, false);
			
			
			
			
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);// Tell the thread that it is okay to run.
			// Locks mThread, the monitor the worker waits on, so the worker sees the flag change
			// when notify wakes it.
			synchronized (mThread) {
				mReady = true;
				mThread.notify();
			}
		}

		@Override
		public void onDestroy() {
			// Tell the thread to stop running.
			synchronized (mThread) {
				// Both flags change under the lock before notify, so the woken thread sees
				// mQuiting as true and leaves its loop.
				mReady = false;
				mQuiting = true;
				mThread.notify();
			}
			super.onDestroy();
		}

		@Override
		public void onDetach() {
			// Tell the thread that it is not ready to run.
			synchronized (mThread) {
				mReady = false;
				// The worker's loop checks only mQuiting, so after this notify it goes back to
				// waiting.
				mThread.notify();
			}
			super.onDetach();
		}
		
		   /**
	     * Resets the position and wakes up the thread.
	     */
	    public void restart() {
	        synchronized (mThread) {
	        	mPosition = 0;
	            mThread.notify();
	        }
	    }
					
	}

	
}
