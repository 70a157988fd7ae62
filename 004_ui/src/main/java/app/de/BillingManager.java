package app.de;

import com.lorvotro.de.Main;

import java.io.ByteArrayInputStream;
import java.util.Stack;
import java.util.Vector;

public final class BillingManager {

	private AppResources connectionPool;
	public Catalog currentCatalog;
	private Stack catalogStack;
	public boolean loading;
	public int currentIndex;
	private static final BillingManager INSTANCE = new BillingManager();

	private BillingManager() {
		currentCatalog = null;
		connectionPool = AppResources.getInstance();
		loading = false;
		catalogStack = new Stack();
		currentIndex = 0;
	}

	public static final BillingManager getInstance() {
		return INSTANCE;
	}

	private Catalog requestCatalog(String str) throws Exception {
		final Catalog[] catalog = new Catalog[1];
		HttpResponse response = connectionPool.fetchResource(str, null, null);
		byte[] dataArr = (byte[]) response.body;
		int code = response.statusCode;
		if (dataArr != null && code == 200) {
			ByteArrayInputStream bais = new ByteArrayInputStream(dataArr);
			try {
				Updatable xmlParser = DecoderFactory.createDecoder(DecoderFactory.BILLING, bais);
				xmlParser.setListener(new XmlCallback() {
					public final void onResult(Object obj, String elementId) {
						catalog[0] = (Catalog) obj;
					}
				});
				xmlParser.update();
			} catch (Exception ex) {
				if (Debug.isDebug()) {
					Debug.logLine((new StringBuffer()).append("Billing Helper-").append(ex.getMessage()).toString());
				}
			} finally {
				ImageUtil.closeInputStream(bais);
			}
			currentCatalog = catalog[0];
			if (currentCatalog.items.size() >= 1) {
				catalogStack.push(catalog[0]);
			}
			return catalog[0];
		}
		String errorMessage = (String) (AppResources.getInstance())
				.getString("error_no_network");
		throw new Exception(errorMessage);

	}

	public final boolean isAtRoot() {
		return catalogStack.empty() || catalogStack.size() == 1;
	}

	public final void clearStack() {
		catalogStack.removeAllElements();
	}

	public final Catalog popCatalog() {
		if (!catalogStack.empty()) {
			catalogStack.pop();
		}
		currentCatalog = catalogStack.empty() ? currentCatalog : (Catalog) catalogStack.peek();
		return currentCatalog;
	}

	public final void processCurrentItem(BaseScreen baseScreen) throws Exception {
		Vector items = getInstance().currentCatalog.items;
		BillingItem billingItem = (BillingItem) items.elementAt(currentIndex);
		if (!billingItem.external && billingItem.url != null) {
			Catalog catalog = null;
			if ((catalog = loadCatalog(billingItem.url)) != null && catalog.items.size() > 1) {
				UiManager.getInstance().show("BILLING");
				return;
			}
			if (((Catalog) catalog).text != null) {
				baseScreen.showDialogWithType(((Catalog) getInstance().currentCatalog).text, getInstance().currentCatalog.getDialogName(), "Billing");
				return;
			}
			getInstance().popCatalog();
			resetScreen(baseScreen);
			AppRegistry
			.openUrl(catalog.title, Main.getInstance());
			return;
		}

		resetScreen(baseScreen);
		AppRegistry.openUrlWithDefault(billingItem.url);
	}

	private void resetScreen(BaseScreen baseScreen) {
		baseScreen.menuState.cancel();
		baseScreen.remove(baseScreen.waitingBox);
		baseScreen.repaint();
	}

	public final Catalog loadCatalog(String string) throws Exception {
		Catalog catalog = null;
		if (connectionPool.isPoolReady()) {
			catalog = requestCatalog(string);
			return catalog;
		}
		throw new Exception("error_no_pool");
	}

}
