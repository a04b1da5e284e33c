/*
 * Singleton front end for a game's products. It keeps a list of Items loaded either from a private
 * file or from product JSON read when the singleton is built. It turns Items into PayableProduct
 * snapshots and reports results to one PaymentDelegate. Queries such as isProductOwned and
 * getProductCount only read the in-memory list, so a sync must run before they find anything.
 * Purchases, redeems and charges go to DGCInternal, consumption goes to the server, and points
 * purchases run on new threads through the PaymentAPI$11 chain.
 */
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.config.DebugConfig;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.ui.ObjectFileReader;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DebugLog;
import com.talvetro.gc.DeferredCallQueue;
import com.talvetro.gc.data.ProductListParser;
import com.talvetro.lib.app.AppInfoReader;
import com.talvetro.lib.util.IdGenerator;
import com.talvetro.lib.internal.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentAPI {
	private static final String	TAG	="PaymentAPI";
	/**
	 * Null until loadProducts runs; findItemByIdentifier treats a null list and an empty one
	 * alike.
	 */
	List<Item> productList;
	PaymentDelegate delegate = null;
	/**
	 * The empty string means there is no local product JSON: loadProducts then does nothing and
	 * the syncs fetch items from the server.
	 */
	private String productsJson="";
	private static byte[] cachedBytes=null;
	private static PaymentAPI instance = null;
	public static final String LOCAL_FILE_NAME = "products";
	/**
	 * getInstance(Context) stores the application context, while the deprecated getInstance()
	 * stores whatever context DGCInternal holds.
	 */
	private Context appContext;

	private PaymentAPI(Context context){
		this.productsJson= new AppInfoReader(context).read();
		appContext = context;
	}

	
	/**
	 * Parses productsJson into a new list with every count set to zero. If any parsed item had a
	 * positive count, it queues PaymentAPI$1 and returns null; with counts [0, 3] the result is
	 * null. Empty JSON gives an empty list, and a parse failure is logged and returns the list
	 * held at that point.
	 */
	public  List<Item> nativeItems(final Context appContext){
		List<Item> list = new ArrayList<Item>();;
		if(!productsJson.equals("")){
		try {
			ProductListParser parser = new ProductListParser(productsJson);
			list = (ArrayList<Item>) parser.parse();
			boolean flag = true;
			for (Item item : list) {
				if (item.itemCount>0) {
					flag = false;
				}
				item.itemCount = 0;
			}
			if (!flag) {
				DGCInternal.getInstance(appContext).runWhenReady(new PaymentAPI$1(this, appContext));
				list = null;
			}
		} catch (Exception exception) {
			if(DebugConfig.enabled){
				exception.printStackTrace();
			}
			Log.e(TAG, "parse products from assets file error.");  
		}}
		return list;
	}
	
	/**
	 * Rebuilds productList from the serialized list in the private file named by LOCAL_FILE_NAME,
	 * or else from productsJson with counts zeroed. When productsJson is empty it only clears the
	 * old list.
	 */
	private void loadProducts(final Context context){
		// clear() empties the same object that earlier productsList() callers still hold.
		if(null != productList && 0 != productList.size()){
			productList.clear();
		}
		if(!productsJson.equals("")){			
			
			boolean isLocalFileExisted = false;
			productList = new ArrayList<Item>();
			try {
				productList = (ArrayList<Item>) ObjectFileReader.read(context.openFileInput(LOCAL_FILE_NAME));
				if (0 != productList.size()) {
					isLocalFileExisted = true;
				}else {
					// An empty stored list is handled like a missing file, so the JSON fallback
					// runs.
					throw new IOException("no products found in local stored file");
				}
			} catch (IOException localIOException) {
				if(DebugConfig.enabled){
					localIOException.printStackTrace();
				}
				try {
					ProductListParser parser = new ProductListParser(productsJson);
					productList = (ArrayList<Item>) parser.parse();
					boolean flag = true;
					for (Item item : productList) {
						if (item.itemCount>0) {
							flag = false;
						}
						item.itemCount = 0;
					}
					// PaymentAPI$3 is queued once, after every count has been reset.
					if (!flag) {
						DGCInternal.getInstance(context).runWhenReady(new PaymentAPI$3(this, context));
					}
				} catch (Exception exception) {
					if(DebugConfig.enabled){
						exception.printStackTrace();
					}
					Log.e(TAG, "parse products from assets file error.");  
				}
			}
			if(isLocalFileExisted){
				// items stored for another package version lose their count
				String pkgVersionCode = DGCInternal.getInstance(context).getPkgVersionCode();
				boolean 	flag 			= true;
				for(Item item : productList){
					// Items without myId keep their stored count.
					if(null == item.myId)
						continue;
					if(!item.myId.equals(pkgVersionCode)){
						flag = false;
						item.itemCount = 0;
					}
				}
				// PaymentAPI$2 is queued only if at least one count was reset.
				if(!flag){
					DGCInternal.getInstance(context).runWhenReady(new PaymentAPI$2(this, context));
				}

			}
		}
	}
	
	/**
	 * Lazily creates the singleton from the context DGCInternal already has, and throws
	 * IllegalStateException when that context is null; the warning is logged only on this creation
	 * path.
	 */
	@Deprecated
	public static PaymentAPI getInstance() {
		if(instance==null) {
			Context context = DGCInternal.getInstance().getContext();
			Log.w(TAG,
						"PaymentAPI.getInstance() is deprecated ,you can call PaymentAPI.getInstance(Context) instead");
			if (context != null) { 
				instance = new PaymentAPI(context);
			} else {
				throw new IllegalStateException("DGC.initialize() not called before");
			}
		}
		return instance;
	}
	
	/**
	 * After the first call the context argument is ignored and the existing instance is returned.
	 */
	public static PaymentAPI getInstance(Context context) {
		if (instance==null) {
			context = context.getApplicationContext();
			instance = new PaymentAPI(context);
		}
		return instance;
	}

	public void setDelegate(PaymentDelegate delegate) {
		this.delegate = delegate;
	}
	
	public PaymentDelegate getDelegate() {
		return delegate;
	}
	
	public List<Item> productsList() {
		return this.productList;
	}
	
	/**
	 * Builds a new snapshot on each call. Product type 1 means consumable. Type 2 counts as owned
	 * only while expireDate, taken as seconds, has not passed; any other type is owned whenever
	 * the count is positive.
	 */
	public static PayableProduct toPayableProduct(Item item) {
		PayableProduct payableProduct = new PayableProduct();
		
		Product product = item.product;
		payableProduct.icon = product.icon;
		payableProduct.identifier = product.identifier;
		payableProduct.isConsumable = 1 == product.type;
		// Example: count 1, type 2, expireDate 100 is owned while currentTimeMillis is at most
		// 100000; count 0 is never owned.
		payableProduct.isOwned = item.itemCount>0 && (2 != product.type || item.expireDate * 1000L >= System.currentTimeMillis());
		payableProduct.name = product.name;
		payableProduct.num = item.itemCount;
		payableProduct.price = product.price;
		payableProduct.enableCoinsPay = item.enableCoinsPay;
		payableProduct.isFree = item.isFree;
		
		return payableProduct;
	}
	
	

	/**
	 * Before DGC is initialised, the call is parked in DeferredCallQueue under the name
	 * syncProducts. With local JSON, the delegate then gets onProductsSynced with every item, or
	 * onProductsSyncFailed with code 10 when the list is empty. Without JSON, a GET to items is
	 * handled by PaymentAPI$4.
	 */
	public void syncProducts() {
		if (!DGC.isInit()) {
			// user not logged in, early return
			Log.w(TAG, "User not logged in, waiting for logging process done.");
			DebugLog.debug(TAG, "当前未登录，syncProducts将被滞后调用");
			DeferredCallQueue.getInstance().add("syncProducts", null, null);
			return ;
		}
		// Runs even when productsJson is empty, so the cached list is cleared before the server
		// request.
		loadProducts(appContext);
		if (!productsJson.equals("")) {
			ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
			ArrayList<Item> productsDetail = new ArrayList<Item>();
			
			for (Item item : productList) {
				PayableProduct payableProduct = toPayableProduct(item);

				products.add(payableProduct);
				productsDetail.add(item);
			}

			
			if (null != delegate) {
				if (productsDetail.size() > 0) {
					delegate.onProductsSynced(products);
				}else {
					delegate.onProductsSyncFailed(new PaymentError(10));
				}
			}
			return;
		}
		HttpClient.request("GET", "items", null, 257, 118, new PaymentAPI$4(this));
		
	}

	/**
	 * Same reload as syncProducts but with no init check and no delegate callback on the JSON
	 * path; the server path is handled by PaymentAPI$5.
	 */
	public void syncProductsInternal() { 
		loadProducts(appContext);
		if (!productsJson.equals("")) {
			ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
			ArrayList<Item> productsDetail = new ArrayList<Item>();
			
			for (Item item : productList) {
				PayableProduct payableProduct = toPayableProduct(item);

				products.add(payableProduct);
				productsDetail.add(item);
			}
			return;
		}
		HttpClient.request("GET", "items",
				null,
				257, 118,
				new PaymentAPI$5(this));
		
	}
	
	/**
	 * Mutable flag shared with runnables; PaymentAPI$11$2 clears needWait after setting the
	 * points. Volatile, so the spending thread's busy-wait sees the change.
	 */
	class WaitClass{
		volatile boolean needWait;
		private PaymentAPI owner;
	}
	/**
	 * Checks locally before any request. An unknown identifier gives onProductConsumeFailed(null,
	 * code 10), and a product whose type is not 1 gives code 7. Otherwise the product id and num
	 * are POSTed to items/consume and PaymentAPI$6 handles the reply.
	 */
	public void consumeProduct(String productIdentifier, final int num) {
		Item item = findItemByIdentifier(productIdentifier);
		if (item == null) {
			if (null != delegate) {
				PaymentError paymentError = new PaymentError(10);
				delegate.onProductConsumeFailed(null, paymentError);
			}
			return;
		}
		
		final PayableProduct payableProduct = toPayableProduct(item);
		
		if (!payableProduct.isConsumable) {
			if (null != delegate) {
				PaymentError paymentError = new PaymentError(7);
				delegate.onProductConsumeFailed(payableProduct, paymentError);
			}
			return;
		}
		
		final Item ownedItem = item;
		
		Map<String,String> mapClientIds = new HashMap<String,String>();
		mapClientIds.put("product_id", ownedItem.product.id);
		mapClientIds.put("count", String.valueOf(num));
		HttpClient.request("POST", "items/consume",
				mapClientIds,
				4353, 117,
				new PaymentAPI$6(this, ownedItem, payableProduct));
	}
	
	/**
	 * The activity is only used to reach DGCInternal; openDeveloperPay takes care of the purchase
	 * itself.
	 */
	public void purchaseProduct(Activity activity, String productIdentifier) {
		DGCInternal.getInstance(activity)
			.openDeveloperPay(productIdentifier);
	}
	
	/**
	 * False for unknown identifiers; ownership is recomputed on each call, so a lapsed
	 * subscription reads false without a new sync.
	 */
	public boolean isProductOwned(String productIdentifier) {
		PayableProduct payableProduct = getPayableProduct(productIdentifier);
		
		return null != payableProduct ? payableProduct.isOwned : false;
	}
	
	/**
	 * 0 for unknown identifiers.
	 */
	public int getProductCount(String productIdentifier) {
		PayableProduct payableProduct = getPayableProduct(productIdentifier);
		
		return null != payableProduct ? payableProduct.num : 0;
	}
	
	/**
	 * Null unless the item exists and is a subscription (type 2); expireDate is scaled from
	 * seconds to milliseconds.
	 */
	public Date getSubscriptionExpiryDate(String productIdentifier) {
		Item item = findItemByIdentifier(productIdentifier);
		if (item != null && 2 == item.product.type) {
			return new Date(item.expireDate * 1000L);
		}
		return null;
	}
	
	/**
	 * Linear scan that returns the first item whose product identifier equals the argument; null
	 * for a null or empty list or when nothing matches.
	 */
	public Item findItemByIdentifier(String productIdentifier) {
		if (null != productList && 0 != productList.size()) {
			for (Item item : productList) {
				if (item.product.identifier.equals(productIdentifier)) {
					return item;
				}
			}
		}
		return null;
	}
	
	private PayableProduct getPayableProduct(String productIdentifier) {
		Item ownedItem = findItemByIdentifier(productIdentifier);
		if (ownedItem != null) {
			return toPayableProduct(ownedItem);
		}
		return null;
	}
	
	/**
	 * When points are unavailable it only queues PaymentAPI$7. Otherwise it gives the security
	 * info and session token to setPoints, then calls fetchPoints, whose result goes to
	 * PaymentAPI$8.
	 */
	public void getOffersPoints() {
		DGCInternal dgc = DGCInternal.getInstance();
		if (!dgc.isIntegralAvailable()) {
			dgc.runWhenReady(new PaymentAPI$7(this));
			return;
		}

		int gameClientId = dgc.getSecurityInfo();
		final String sessionToken = dgc.getSessionToken();
		
		IntegralManager im = IntegralManager.getInstance();
		im.setPoints(gameClientId, sessionToken);
		im.fetchPoints(new PaymentAPI$8(this, dgc));
	}
	
	/**
	 * Returns the request id at once; PaymentAPI$9 gets the same id and runs on a new thread, so
	 * its work finishes after this returns.
	 */
	public String spendPoints(final CustomProduct cp) {
		final String mRequestId = IdGenerator.generate();//生成requestId
		final DGCInternal dgc = DGCInternal.getInstance();
		Thread thread = new Thread(new PaymentAPI$9(this, dgc, cp, mRequestId));
		thread.start();
		return mRequestId;
	}
	
	/**
	 * Points purchase of a listed product. A missing item queues PaymentAPI$10 with a null
	 * product, since getPayableProduct found nothing; otherwise PaymentAPI$11 runs on a new
	 * thread.
	 */
	public void spendPoints(final String identify) {
		final DGCInternal dgc= DGCInternal.getInstance();
				
		final PayableProduct product = getPayableProduct(identify);
		final Item item = findItemByIdentifier(identify);
		if (item==null || item.product==null) {
			dgc.runWhenReady(new PaymentAPI$10(this, product));
			Log.e(TAG, "syn products failed or the product with identify don't exsit");
			return;
		}
		
		Thread thread = new Thread(new PaymentAPI$11(this, dgc, product, item, identify));
		thread.start();
	}

	/**
	 * Throws RuntimeException for a null product or a price of 0 or less, after an id has already
	 * been generated; otherwise opens the custom redeem with that id.
	 */
	public String redeemCustomProduct(String promoteCode,CustomProduct p) {
		String mRequestId = IdGenerator.generate();	// 生成requestId
		if(p == null || p.price <= 0.0f){
			throw new RuntimeException("please check your params");
		}
		DGCInternal.getInstance().openCustomRedeem(promoteCode, mRequestId,p);
		return mRequestId;
	}

	public void redeemProduct(String promoteCode){
		DGCInternal.getInstance().openPromote(promoteCode);
	}

	/**
	 * The returned id is the same one passed to openCustomPurchase.
	 */
	public String buyCustomProduct(int quantity, CustomProduct product) {
		String requestId = IdGenerator.generate();	// 生成requestId
		DGCInternal.getInstance().openCustomPurchase(quantity, requestId, product);
		return requestId;
	}

	/**
	 * The request id is the generated id with "9" in front.
	 */
	public String showChargeView(String extraInfo) {
		String requestId = "9"+IdGenerator.generate();	// 生成requestId
		DGCInternal.getInstance().openDCharge(extraInfo, requestId);
		return requestId;
	}

}
