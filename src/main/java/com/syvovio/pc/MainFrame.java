/*
 * Builds the Swing window: one tab holds a log area and up to 100 TV radio buttons, another holds
 * up to 200 favorites restored from fav.dat, and a column of remote-control buttons is wired to
 * listener classes. Much state is static (log text, log area, status label, favorite and channel
 * counts, favorites array), so listeners and ClientHandler reach it without a frame reference.
 * Instance arrays hold each found TV's address, name and discovery time at the same index as its
 * button. The constructor must run before buildUI because it allocates favorites, and buildUI must
 * run before any listener fires, since it creates the components they use.
 */
package com.syvovio.pc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * 界面创建、事件的监听与处理
 */
public final class MainFrame extends JFrame {

	static JTextArea logArea;
	/**
	 * The full log text; each append is followed by rewriting the whole text into logArea.
	 */
	static String log = "";
	JRadioButton[] channelButtons;//设备列表选择按钮
	static JLabel statusLabel;
	PCShare shared = new PCShare();
	/**
	 * Slots 0 to favoriteCount-1 are filled. The value is read from fav.dat and changed by the add
	 * and remove listeners.
	 */
	static int favoriteCount = 0;
	JRadioButton[] favoriteButtons;//收藏列表选择按钮
	/**
	 * Directory and name pairs, indexed like favoriteButtons; each button's text is taken from
	 * getSecond.
	 */
	static ReversedStringPair favorites[];
	static int channelCount = 0;
	/**
	 * channelIds, channelNames and lastSeen are parallel to channelButtons and share its 100
	 * slots.
	 */
	String[] channelIds = new String[100]; // ip
	String [] channelNames = new String[100]; // name
	long [] lastSeen = new long[100]; //最后一次发现设备的时间

	public MainFrame(String title) {
		super(title);
		// 200 slots, matching the favorite button count and the limit checked in
		// AddFavoriteListener.
		favorites = new ReversedStringPair[200];
	}
	
	/*创建界面*/
	public final void buildUI() {
		
		GridBagLayout gridBagLayout = new GridBagLayout();// 布局的组成部分和排列方式的管理器
		GridBagConstraints gridBagConstraints = new GridBagConstraints();// 定义组件的约束

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(gridBagLayout);
		
		// One constraints object serves both components; GridBagLayout.setConstraints stores a
		// copy, so the later weightx change affects only the button panel.
		gridBagConstraints.fill = GridBagConstraints.BOTH;// 对象填充显示区域
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP,
				JTabbedPane.SCROLL_TAB_LAYOUT);
		//创建选项卡
		tabbedPane.addTab("电视列表", null, createChannelPanel(),
				"查看连接电视列表");
		tabbedPane.addTab("我的收藏", null, createFavoritePanel(),
				"查看收藏文件列表");

		// 设置表格的布局
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 4.0;
		gridBagConstraints.weighty = 1.0;
		gridBagLayout.setConstraints(tabbedPane, gridBagConstraints);
		mainPanel.add(tabbedPane);
		
		// Extra width is shared 4 to 5 between the tabs and the button panel.
		gridBagConstraints.weightx = 5.0;
		// 创建按钮面板
		JPanel buttonPanel = createButtonPanel(mainPanel);

		gridBagLayout.setConstraints(buttonPanel, gridBagConstraints);
		mainPanel.add(buttonPanel);

		getContentPane().add(mainPanel);
	}
	
	/*创建按钮界面和相关的事件监听*/
	private JPanel createButtonPanel(final JPanel mainPanel) {
		JPanel rightButtonPanel = new JPanel();
		JPanel b1 = new JPanel();
		JPanel b2 = new JPanel();
		JPanel b3 = new JPanel();
		JPanel b4 = new JPanel();

		statusLabel = new JLabel();
		b1.add(statusLabel);

		rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel,
				BoxLayout.Y_AXIS));
		rightButtonPanel.add(b1);
		/*水平排列第一组按钮*/
		JButton openFileBtn = new JButton("选择文件");
		JButton addTvBtn = new JButton("添加电视");  //未添加到界面的按钮
		JButton searchTVBtn = new JButton("搜索电视");
		b2.add(openFileBtn);
		b2.add(searchTVBtn);
		rightButtonPanel.add(b2);
		/*水平排列第二组控制按钮*/
		JButton volumeAddBtn = new JButton("音量+");
		JButton volumeSubBtn = new JButton("音量-");
		JButton leftBtn = new JButton("左");
		JButton rightBtn = new JButton("右");
		JButton okBtn = new JButton("OK");
		JButton upBtn = new JButton("上");
		JButton downBtn = new JButton("下");
		JButton exitBtn = new JButton("退出");
		JButton favBtn = new JButton("收藏");
		
		b3.add(volumeAddBtn);
		b3.add(volumeSubBtn);
		b3.add(upBtn);
		b3.add(downBtn);
		b4.add(leftBtn);
		b4.add(rightBtn);
		b4.add(okBtn);
		b4.add(exitBtn);
		b4.add(favBtn);
		rightButtonPanel.add(b3);
		rightButtonPanel.add(b4);
		/*事件监听*/
		openFileBtn.addActionListener(new OpenFileListener(this));
		volumeAddBtn.addActionListener(new RemoteKeyListener(this));
		volumeSubBtn.addActionListener(new RemoteKeyListener(this));
		upBtn.addActionListener(new RemoteKeyListener(this));
		downBtn.addActionListener(new RemoteKeyListener(this));
		leftBtn.addActionListener(new RemoteKeyListener(this));
		rightBtn.addActionListener(new RemoteKeyListener(this));
		okBtn.addActionListener(new RemoteKeyListener(this));
		exitBtn.addActionListener(new RemoteKeyListener(this));
		favBtn.addActionListener(new RemoteKeyListener(this));
		searchTVBtn.addActionListener(new SearchListener(this));
		
		return rightButtonPanel;// Return to the right button panel
	}
	
	/*搜索设备*/
	public final void search() {
		// Scans with "SELF" and fills the first deviceCount buttons and parallel arrays, stamping
		// each entry with the current time in milliseconds.
		DeviceScanner scanner = new DeviceScanner();
		scanner.scanDevices("SELF");
		if (scanner.deviceCount == 0) {
			showError("没有搜索到电视，请检查网络");
			statusLabel.setText("");
			return;
		}
		// A result over 100 would run past the 100-slot arrays and buttons, so it is dropped with
		// a warning.
		if (scanner.deviceCount > 100) {
			JOptionPane.showMessageDialog(null, 
					   "当前连接电视数据超出最大值" , 
					   "警告",
					   JOptionPane.WARNING_MESSAGE);
					return;
		} else {
			channelCount = scanner.deviceCount;
			for (int i = 0; i < channelCount; i++) {
				channelButtons[i].setText(scanner.deviceNames[i]);
				channelButtons[i].setVisible(true);
				channelIds[i] = scanner.deviceAddresses[i];
				channelNames[i] = scanner.deviceNames[i];
				lastSeen[i] = System.currentTimeMillis();
			}
		}
		statusLabel.setText("");
		log += "搜索完成" + "\r\n";
		logArea.setText(log);
	}

	/*创建设备列表  */
	private JPanel createChannelPanel() {
		JPanel channelPanelTmp = new JPanel();//临时面板存储
		JPanel channelPanelList = new JPanel();// 电视列表面板
		channelPanelTmp.setLayout(new BoxLayout(channelPanelTmp,
				BoxLayout.Y_AXIS));
		
		// logArea and statusLabel are assigned only while buildUI runs, so writes to them must
		// come after it.
		logArea = new JTextArea(8, 15);
		JScrollPane scrollPaneTemp = new JScrollPane(logArea); // 该文本域放入滚动面板
		channelPanelTmp.add(scrollPaneTemp);
		
		// 100 rows by 1 column reserves a row for every possible TV, including hidden ones.
		channelPanelList.setLayout(new GridLayout(100, 1));// 分配空间
		ButtonGroup buttonGroup = new ButtonGroup();
		channelButtons = new JRadioButton[100];
		// 初始预留100台电视设备的空位，点击搜索后分配数据
		ConnectListener connectListener = new ConnectListener(this);
		for (int i = 0; i < 100; i++) {
			channelButtons[i] = new JRadioButton();
			buttonGroup.add(channelButtons[i]);
			channelPanelList.add(channelButtons[i]);
			channelButtons[i].setVisible(false);
			channelButtons[i].addActionListener(connectListener);
		}
		
		scrollPaneTemp = new JScrollPane(channelPanelList);
		// 将后期添加组件的列表面板放入滚动面板
		scrollPaneTemp.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "电视列表"));
		
		channelPanelTmp.add(scrollPaneTemp);
		return channelPanelTmp;// 返回电视列表面板
	}

	/*创建收藏列表面板*/
	private JPanel createFavoritePanel() {
		JPanel favoritePanelTemp = new JPanel();// Temp favorite panel
		JPanel favoritePanelList = new JPanel();// Favorite panel list
		JPanel favoritePanelButton = new JPanel();// Favorite panel button
		favoriteButtons = new JRadioButton[200];
		ButtonGroup buttonGroup = new ButtonGroup();
		ObjectInputStream ois = null;
		// Deserialize favorite file
		File fi = new File("fav.dat");
		// The file holds an int count followed by that many serialized ReversedStringPair objects.
		// If opening or reading the count fails, the count stays 0 and no entries are read; a
		// failed entry read is printed and leaves that slot null.
		if (fi.exists()) {
			try {
				// Create an object input stream
				ois = new ObjectInputStream(new FileInputStream("fav.dat"));
				// Read how many items in the FAV.DAT file.
				favoriteCount = ois.readInt();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Deserialize the data to the object
			for (int j = 0; j < favoriteCount; j++) {
				try {
					favorites[j] = (ReversedStringPair) ois.readObject();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FavoriteSelectListener fsl = new FavoriteSelectListener(this);
		// Create allocated area for the favorite button component
		for (int j = 0; j < 200; j++) {
			favoriteButtons[j] = new JRadioButton();
			buttonGroup.add(favoriteButtons[j]);
			favoritePanelList.add(favoriteButtons[j]);
			favoriteButtons[j].addActionListener(fsl);
			// Visibility follows whether the slot is null, not favoriteCount.
			if (favorites[j] != null) {
				favoriteButtons[j].setText(favorites[j].getSecond());
				favoriteButtons[j].setVisible(true);
			} else {
				favoriteButtons[j].setVisible(false);
			}
		}
		favoritePanelTemp.setLayout(new BoxLayout(favoritePanelTemp,
				BoxLayout.Y_AXIS));
		
		JButton addFavBtn = new JButton("添加");
		JButton DeleteFavBtn = new JButton("删除");
		favoritePanelButton.add(addFavBtn);
		favoritePanelButton.add(DeleteFavBtn);
		favoritePanelTemp.add(favoritePanelButton);
		favoritePanelList.setLayout(new GridLayout(200, 1));
		addFavBtn.addActionListener(new AddFavoriteListener(this));
		DeleteFavBtn.addActionListener(new RemoveFavoriteListener(this));
		// Put the temp list panel which component had added to it into scroll
		// panel
		JScrollPane scrollPaneTemp = new JScrollPane(favoritePanelList);
		scrollPaneTemp.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "我的收藏"));

		favoritePanelTemp.add(scrollPaneTemp);

		return favoritePanelTemp;// Return to the favorite panel
	}

	/*设备类型的判别*/
	static String deviceTypeOf(final String productClass) {
		// Maps the text before the first "[" to a type; any other prefix becomes "LCD". A string
		// with no "[" or starting with "[" gives "". For example, "CH_SMART[x]" gives "SMART".
		String tvType = "";
		int pos = productClass.indexOf("[");
		if (pos > 0) {
			String preFix = productClass.substring(0, pos);
			if (preFix.equals("CH_ANDROID"))
				tvType = "ANDROID";
			else if (preFix.equals("CH_SMART"))
				tvType = "SMART";
			else if (preFix.equals("CH_SETBOX"))
				tvType = "SETBOX";
			else
				tvType = "LCD";
		}
		return tvType;
	}
	/*错误提示框*/
	public static void showError(String str) {
		// Shows a modal error dialog with no parent window.
		JOptionPane.showMessageDialog(
				null, 				  // Parent
				str,                  // Message
				"错误",               // Title
				JOptionPane.ERROR_MESSAGE);
	}
	
}
