package app.de;

import com.lorvotro.de.Main;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class PlayerScreen extends BaseScreen {

	private static PlayerScreen instance = null;

	private boolean paused = false;

	private Container playButtonPanel;

	private Container box;

	private PlayerScreen2 controls;

	private final LayoutApplier menuLayer = new LayoutApplier(
			UiManager.getInstance().mainScreen);

	private boolean awaitingBilling = false; 
	
	private ServerRequest server;

	private MenuController router;

	public static final void runBilling(PlayerScreen screen) {
		screen.resetBilling();
	}

	private void resetBilling() {
		awaitingBilling = true;
		BillingManager.getInstance().loading = false;
		this.menuState.cancel();
		remove(waitingBox);
		repaint();
	}

	private PreviewPlayer player;

	private Timer timer = null;

	public boolean billing = false;

	public static boolean searchPending = false;

	private static NavigableItem menu=null;

	public PlayerScreen() {
		
		this.name = "PLAYER";
		final LayoutApplier playerLayer = new LayoutApplier();
		layoutManager = playerLayer;
		this.add(new ImagePanel("header"));

		WrappedLabel l = new WrappedLabel("caption", "");
		this.add(l);
		l.setWrap(false);
		
		server = (ServerRequest) AppRegistry.getInstance().get(
			"STORAGE");

		MenuItem item = server.currentItem();
		if (item != null)
			l.setText(item.text);

		box = new Container("box");
		box.layoutManager = playerLayer;
		
			this.add(box);

		Container cpane = new Container("cpane");
		cpane.layoutManager = playerLayer;

		ScrollingText currentInfo = new ScrollingText("previous", "", true);

		ScrollingText nextInfo = new ScrollingText("next", "", true);

		this.controls = new PlayerScreen2(
			playerLayer, currentInfo, nextInfo, "");
		this.box.add(this.controls);
		this.add(cpane);

		this.playButtonPanel = new Container("control1") {
			{
				layoutManager = playerLayer;
				CommandButton playBtn = new CommandButton(
					"bPlay",
					83040,
					82300);
				add(playBtn);
			}

			public final void layout() {
				// centre the play button vertically inside its parent
				setY(y
					+ (parent.getHeight2() - this.getHeight2()) / 2);
				super.layout();
			}
		};
		cpane.add(this.playButtonPanel);
		this.playButtonPanel.visible = false;

		CommandButton bBack = new CommandButton("bBack",
			2100, 100, this);
		
		this.add(bBack);
		CommandButton bBuy = new CommandButton("bBuy",
			2109, 109, this);
		
		this.add(bBuy);
		CommandButton bMore = new CommandButton("bMore",
			2101, 101, this);
		
		this.add(bMore);
		CommandButton bPlay = new CommandButton("bPlay",
			2102, 102, this);
		
		this.add(bPlay);
		CommandButton bUp = new CommandButton("bUp",
			2107, 107,
			this);
		CommandButton bDown = new CommandButton("bDown",
			2108, 108,
			this);
		CommandButton bBackward = new CommandButton("bBackward",
			2104, 104,
			this);
		
		this.add(bBackward);
		CommandButton bForward = new CommandButton("bForward",
			2103, 103, this);
		
		this.add(bForward);

		this.applyKeyCodes(bPlay, leftKeys);
		this.applyKeyCodes(bUp, downKeys);
		this.applyKeyCodes(bDown, fireKeys);
		this.applyKeyCodes(bBackward, rightKeys);
		this.applyKeyCodes(bForward, upKeys);

		player = getPlayer();
		if (player == null) 
		    throw new NullPointerException("Engine was not inited!");
		this.controls.setVolume(player.getMaxProgress());
		this.refreshPreview();

		router = new MenuController(
			AppResources.getInstance(),
			this);
		if (player != null) {
			player.listener = this;
		}
		
		updatePlayButton(this.player.paused);
		
		if(!player.paused && !player.isStarted() && player.hasPlayer()==true) {
			updatePlayButton(true);
		}
		else if(player.paused && !player.isStarted() && player.hasPlayer()==false) {
			updatePlayButton(false);
		}

		ImagePanel btnNext = new ImagePanel("nextImage");
		ImagePanel btnPrevious = new ImagePanel("prevImage");
		
		box.add(btnPrevious);
		box.add(btnNext);
		box.add(currentInfo);
		box.add(nextInfo);
		this.setThreeSoftKeys(bBack, bMore, bBuy);
		PlayerScreen.instance=this;
		ScreenStackManager.getInstance().popTo(-3);
	}

	private static PreviewPlayer getPlayer() {
		return (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
	}

	private void refreshPreview() {
		PreviewPlayer p = getPlayer();
		if (!p.isStarted() && !p.hasPlayer()) {
			CatalogLoader loader = p.preload;
			ProgressForm form = (ProgressForm) loader.item;
			if (null == form) {
				form = new ProgressForm(layoutManager, (String) AppResources
						.getInstance().getString(
								"msg_loading_preview"));
				loader.item = form;
			} else {
				form.visible = true;
			}
			box.add(form);
			box.visible = true;
		}
	}

	public final void onShow() {
		PlaybackTimer.getInstance().cancelTimer();
		controls.hide();
		PreviewPlayer p = getPlayer();
		if (null != p) {
			p.listener = null;
		}
		super.onShow();
		System.gc();
	}

	private void handleBillingError(Layoutable LayoutEvent, int id) {
		if (id == 1000106 && dialog.dialogType.equals("ConfirmDialog") && BillingManager.getInstance().currentCatalog != null) {
			closeDialog();
			resetBilling();
			AppRegistry.openUrlWithDefault(BillingManager.getInstance().currentCatalog.title);
		}
		try {
			BillingManager.getInstance().popCatalog();
		} catch (Exception e) {
		}
	}

	public final void handleKey(Layoutable action, int code) {
		
		Debug.logLine("in actionPerformed from PlayerUI class " + " code = " + code + "action = " + action.toString());

		Catalog responseCat;
		DialogInfo info;
		String url;
		PreviewPlayer playerLocal=this.player;
		playerLocal.suppressErrors = false;

		if (action.getAlignment() == 1 && !BillingManager.getInstance().loading) {
			PreviewPlayer eng = getPlayer();
			if (action.getWidth() == 200104) {
				Debug.logLine("-=AlertUI.Alert=-");
				if (dialog != null && dialog.category.equals("Billing")) {
					if(awaitingBilling==true) {
						this.awaitingBilling=false;
						handleBillingError(action,code);
					}
					else {
						if ((code == 1000106 && dialog.dialogType.equals("ConfirmDialog")) || (code == 1000104 && dialog.dialogType.equals("ConfirmOkDialog"))) {
							dialog.hide();
							ServerRequest server1 = (ServerRequest) AppRegistry
									.getInstance().get(
											"STORAGE");
							if (server1.state == 1) {
								showWaitingBox();
								try {
									dialog = null;
									info = (DialogInfo) server1.loadBilling(
										(byte) 2, String
													.valueOf(getPlayer()
													.getCurrentTrack().id));
									if (info.text == null) {
										if (info.title != null) {
											menuState.cancel();
											AppRegistry
												.openUrl(
													info.title,
													Main
															.getInstance());
										} else {
											Debug
													.logLine("PlayerUI - billing message 2 : no Text+no URL");
										}
									} else {
										showDialogWithType(
											info.text,
											info
													.getDialogName(),
											"Billing");
										if (info.title != null) {
											url = info.title;
											Debug
													.logLine("errorUrl : "
															+ url);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									menuState.cancel();
									remove(waitingBox);
									billing = false;
									Debug.logLine("---- isBilling to false");
								}
							} else if (server1.billingInfo != null) {
								if (server1.billingInfo.title != null) {
									menuState.cancel();
									AppRegistry
										.openUrl(
											server1.billingInfo.title,
											Main
													.getInstance());
								}
								dialog = null;
								server1.billingInfo = null;
								billing = false;
								Debug.logLine("isBilling to false");
							}
						} else if ((code == 1000104 && dialog.dialogType.equals("ConfirmDialog"))) {
							dialog.hide();
							ServerRequest server1 = (ServerRequest) AppRegistry
									.getInstance().get(
											"STORAGE");
							if (server1.state == 1) {
								billing = false;
								Debug.logLine("isBilling to false");
							}
						} else if (dialog.message.equals((String) AppResources
								.getInstance().getString(
										"error_timeout_expired"))) {
							closeDialog();
						} else {
							billing = false;
							Debug.logLine("isBilling to false");
						}
					}

				} else if (code == 1000106 && dialog != null) {
					billing = false;
					Debug.logLine("isBilling to false");
					dialog.hide();
					if (dialog.dialogType.equals("ConfirmDialog") && dialog != null && dialog.message.equals((String) AppResources
							.getInstance().getString(
									"msg_exit"))) {
						dialog = null;
						Main.exitApp();
					}
				} else {

					billing = false;
					Debug.logLine("isBilling to false");
				}
				super.handleKey(action, code);
			}

			if (eng == null) {
				throw new NullPointerException(
					"Engine was not inited!");
			}

			if (action.getWidth() == 99012
					&& !billing) {
				if (action.getWidth() == 99012) {
					dialog = null;
					router.handleCommand(code);
				} else {
					switch (code) {
					case 206:
						this.showMenu();
						break;
				
					default:
						break;
					}
				}

			} else {
				if (!billing) {
					switch (code) {
					case 100:
						if ("SEARCH".equals(UiManager.getInstance().currentScreenName())) {
							UiManager.getInstance().show("RESULTS");
							break;
						}
						else {
							PlayerScreen.searchPending = true;
							UiManager.getInstance().goBack();
						}
						break;
						
					case 101:
							showMenu();
						break;
					case 102:

						paused = eng.isStarted();

						if (paused) {
							eng.pause();
							PlaybackTimer.getInstance().cancelTimer();
						} else {
							this.controls.refresh();
							eng.refresh();
						}
						updatePlayButton(paused);

						break;
					case 103:
						ScreenStackManager.getInstance().popTo(-3);
						eng.next();
						updateState(eng.isStarted());
						break;
					case 104:
						ScreenStackManager.getInstance().popTo(-3);
						eng.previous();
						updateState(eng.isStarted());
						break;
					case 109:
						this.setMenu(null);
						BillingManager.getInstance().clearStack();
						ServerRequest server1 = (ServerRequest) AppRegistry.getInstance().get("STORAGE");
						Debug.logLine("**value = " + server1.hasBuyMessage());
						if (server1.hasBuyMessage()) {
							ScreenStackManager.getInstance().pop(-3);
							playerLocal.suppressErrors = true;
							billing = true;
							showWaitingBox();
							try {
								Debug.logLine("url fore billing message : 1");
								responseCat = server1.loadBilling(
										(byte) 1,
										Integer.toString(eng.getCurrentTrack().id.intValue()));

								if (responseCat != null
										&& responseCat.items.size() > 1) {
									UiManager.getInstance().show("BILLING");
								} else if (((DialogInfo) responseCat).text != null) {
									showDialogWithType(((DialogInfo) responseCat).text, responseCat
											.getDialogName(), "Billing");
								} else {
									menuState.cancel();
									AppRegistry
										.openUrl(
											responseCat.title,
											Main
													.getInstance());
								}
							} catch (Exception e) {
								awaitingBilling = false;
								showDialog((e).getMessage(), "MessageDialog");
								if (Debug.isDebug())
									Debug.logLine("PlayerUI-" + e.getMessage());
							} finally {
								menuState.cancel();
								remove(waitingBox);
								ScreenStackManager.getInstance().popTo(-3);
							}
						} else { 
							System.out.println("id = " + Integer.toString(eng.getCurrentTrack().id.intValue()));
							String temp = Integer.toString(eng.getCurrentTrack().id.intValue());

							url = AppResources.getInstance()

							.getAppendedString(
									"de-url-download-full-track",
									temp);
							Debug.logLine("-==url = " + url);
							menuState.cancel();
							AppRegistry.openUrl(url, Main.getInstance());
						
						}
						break;
					default:
						break;
					}
				}
			}
			
			if (code != 206 && code != 101) 
				 this.repaint();
		}
		awaitingBilling = false;
	}

	private void updateState(boolean searching) {
		updatePlayButton(searching);
		this.refreshPreview();
		this.layout();
	}

	private static synchronized NavigableItem getMenu() {
		if (null == menu) {
			menu = new NavigableItem("MENU", instance);
			int value = UiManager.getInstance().mainScreen.getInt("MENU.align",2);
			menu.setAlign(value);
			AppResources res = AppResources.getInstance();
			if(Config.getProperty("mwUA").startsWith("SonyEricsson")==false) {
				if (Debug.downloadFulltrack){
					menu.addItem(null, (String)res.getString("player_menu1"), 110);
				}
				menu.addItem(null, (String)res.getString("lbl_buy"), 111);
			}
		
			menu.addItem(null, (String)res.getString("lbl_search_menu"), 100);
			menu.addItem(null, (String)res.getString("lbl_help"), 101);
			menu.addItem(null, (String)res.getString("lbl_general_info"), 103);
			ServerRequest server = (ServerRequest) AppRegistry.getInstance().get("STORAGE");
			if(server.hasBuyMessage()){
				menu.addItem(null, (String)res.getString("lbl_termcondition"), 108);
			}
			menu.addItem(null, (String) res.getString("lbl_exit"), 106);

		}
		return menu;
	}

	private void showMenu() {
		NavigableItem cmNative = getMenu();
		cmNative.layoutManager = menuLayer;
		cmNative.x = 0;
		int y = this.getHeight2();
		cmNative.show(PlayerScreen.instance, this.x, this.y + y,
				true, true);
		((Canvas) AppState.getInstance().canvas).repaint();
	}

	private void updatePlayButton(final boolean aPause) {
		this.playButtonPanel.visible = (!aPause);
		this.playButtonPanel.repaint();
		if (this.paused) {
			controls
					.setStatusImage(UiManager.getInstance().mainScreen
							.getImage("img_pause.img"));
		} else {
			controls
					.setStatusImage(UiManager.getInstance().mainScreen
							.getImage("img_play.img"));
		}

	}

	public final void onStateChange(int aStateId) {
		switch (aStateId) {
		case 0:
			updatePlayButton(true);
			this.repaint();
			break;
		default:
			this.refreshPreview();
			this.layout();
			NavigableItem canvas = (NavigableItem) PlayerScreen.menu;
			if (canvas != null && this.indexOf(canvas) != -1) {
				canvas.hide();
				PlayerScreen.menu = null;
				this.repaint();
				this.showMenu();
			}
			break;
		}
	}

	public final void onResourcesLoaded(ThemeChild left) {
		((LayoutApplier)this.layoutManager).setProperties(left);
	}
	
	public final void pausePlayback() {
		getPlayer().pause();
		PlaybackTimer.getInstance().cancelTimer();
	}

	public final NavigableItem getMenuView() {
		return menu;
	}

	public static final void setMenu(NavigableItem menu) {
		PlayerScreen.menu = menu;
	}

	public final void layout() {
		super.layout();
		this.controls.show();

		this.controls.refresh();
	}

	public final void refresh() {
		ScreenStackManager.getInstance().drain();
		remove(waitingBox);
		this.repaint();
		showDialog((String) AppResources.getInstance()
			.getString("error_timeout_expired"), "MessageDialog");
	}

	public final void onHide() {
		super.onHide();
		if (BillingManager.getInstance().loading) {
			showWaitingBox();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public final void run() {
					try{
							BillingManager.getInstance().processCurrentItem(PlayerScreen.this);
						}
					catch (Exception e) {
					if(Debug.isDebug())
						Debug.logLine("Billing Error-" + e.getMessage());
					} 
					finally {
						runBilling(PlayerScreen.this);
					}
				}
			}, 1);
		}
	}	
}
