/*
 * A Swing frame that lays out a drawing canvas beside a control panel, opens a data file and
 * routes every button, checkbox, radio, list, key and mouse event into fields of db and calls on
 * ca1. The constructor sizes the frame, builds the canvas and panel, registers itself as listener
 * on each control and fits both areas with resize. The Open button picks a file, builds a new
 * DataBank from its path and resets all controls to their defaults. Later events set db.mode,
 * db.flag, db.speed or db.fp and ask for redraws. Until a file is open, most handlers return
 * early.
 */
package welmeLin;

import enri.Chooser;
import enri.Coordinate;
import enri.ViewerStyle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Each listener interface is implemented here and the frame registers itself on its controls, so
 * every handler tells controls apart by comparing the event source with these fields.
 */
class WelmeLin extends JFrame implements ActionListener,
ListSelectionListener,KeyListener,MouseListener,MouseMotionListener,ComponentListener {
	DataBank db;
	Canvas1  ca1;
 
	JLabel	lbLogo,lbSolo,lbNot,lbRange,lbMode,lbBai,lbColor,lbRTH;
	JButton btOpen,btStart,btStop,btExit;
	JCheckBox chTag1,chTag2,chType; 
	JTextField tfSolo;
			
	JPanel pa1,pa2;

	/**
	 * radio2 values go to ca1.setRange by index; radio3 values divide 100 to give db.speed.
	 */
	int[] radio1= {0,1};
	int[] radio2= {20,50,100,200,300,400,800,1200,1600},
	      radio3= {5,10,20,50,100};
	JRadioButton[] rb1,rb2,rb3;
	
	JCheckBox chOO = new JCheckBox("chOO"),
	          chOD = new JCheckBox("chOD"),
	          chDO = new JCheckBox("chDO"),
	          chDD = new JCheckBox("chDD");
	/**
	 * The order of this array is the index used into ca1.col_od and ca1.sw_od.
	 */
	JCheckBox[] chList = {chOO,chOD,chDO,chDD};

	JList<String> ls1,ls2;
	Chooser choo = new Chooser(this,"ConfigTrk.txt");
	
	ImageIcon logo;

	int screenW,screenH;
	int sizeMode=0;//0:normal 1:large ("L" argument)
	boolean isApt;
	String cDir = ".";
	
	public static void main(String[] args) {
		new WelmeLin(args);
	}
	
	WelmeLin(String[] args){
		super("WelmeLin");
		// Only a single argument is honoured; "D" changes the file dialog's start folder and "L"
		// picks the large layout, while any other count or value keeps the defaults.
		if(args.length==1 && args[0].equals("D")) cDir="\\OpenData2016\\201605\\RDP";
		if(args.length==1 && args[0].equals("L")) sizeMode=1;
		// The listener is added before ca1 and pa2 exist, so a resize event can reach resize while
		// they are still null; its null check covers that.
		addComponentListener(this);
			
		//frame size
		Dimension pd = Toolkit.getDefaultToolkit().getScreenSize();
		screenW = pd.width; screenH = pd.height;
        // Wide screens get a fixed 1720x1280 frame centred on them: a 2560x1440 screen puts it at
        // x=(2560-1720)/2=420, y=(1440-1280)/2=80. Narrower screens get a frame as large as the
        // screen.
        if (screenW>2000) {
			screenW = 1720; screenH=1280;
			setBounds((pd.width-screenW)/2,(pd.height-screenH)/2,screenW,screenH);
		}else{
			setSize(pd);
		}
		setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		setVisible(true);
		Coordinate.setOrigin(35.0,135.0,1.0);
		
		//setting canvas
		ca1= new Canvas1(choo,sizeMode); 
		ca1.addMouseListener(this);
		ca1.addMouseMotionListener(this);
		ca1.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		
		//setting panel
		pa2 = new JPanel();
		// pa2 uses absolute positioning, so the scroll pane and ls2 below get hand-set bounds for
		// each size mode.
		pa2.setLayout(null);
		ViewerStyle vs = new ViewerStyle(pa2,sizeMode);

		//setting other
		lbLogo =new JLabel("lbLogo"); vs.set(lbLogo);
		logo = new ImageIcon(getClass().getClassLoader()
			.getResource("Logo03.jpg"));
		lbLogo.setIcon(logo);
		 
		Font fnm12 = new Font("Monospaced",Font.BOLD,12);
		Font fnm24 = new Font("Monospaced",Font.BOLD,24);

		btOpen =new JButton("btOpen");
		btStart=new JButton("btStart");
		btStop =new JButton("btStop");
		btExit =new JButton("btExit");
		JButton[] btt = {btOpen,btStart,btStop,btExit};
		for(JButton k:btt) {vs.set(k); k.addActionListener(this);}
		
		tfSolo =new JTextField("tfSolo");
		vs.set(tfSolo);
		tfSolo.addKeyListener(this);		
		tfSolo.setText(" AP12345");

		//ListSelectionListener for JList(JScrollPane)
		ls1 = new JList<String>();
		ls1.addListSelectionListener(this);
		JScrollPane jsp = new JScrollPane(ls1);
		
		// The index of the item picked in ls2 is what valueChanged passes to choo.update.
		String[] sa = {" default"," sea"," coast"," tag"," target"," text"};
		ls2 = new JList<String>(sa); ls2.addListSelectionListener(this);
		if(sizeMode==0) {
		    jsp.setBounds(24,290,72,224); 
			ls1.setFont(fnm12);
		    ls2.setBounds(26,740,100,100);
			ls2.setFont(fnm12); 
		    ls1.setFixedCellHeight(14);
		    ls2.setFixedCellHeight(14);
		}else{
		    jsp.setBounds(24,290,120,214);
			ls1.setFont(fnm24); 
		    ls2.setBounds(112,740,160,180);
			ls2.setFont(fnm24); 
		    ls1.setFixedCellHeight(28);
		    ls2.setFixedCellHeight(28);
		}
	    pa2.add(jsp);
		pa2.add(ls2);
		
		lbRange=new JLabel("lbRange"); 
		lbMode =new JLabel("lbMode");
		lbBai  =new JLabel("lbBai"); 
		lbColor=new JLabel("lbColor"); 
		lbRTH  =new JLabel("lbRTH"); 
		lbSolo =new JLabel("lbSolo");
		lbNot  =new JLabel("lbNot"); 
		JLabel[] lbb = {lbRange,lbMode,lbBai,lbColor,lbRTH,lbSolo,lbNot};
		for(JLabel k:lbb) vs.set(k);

		lbNot.setForeground(Color.red);
		lbNot.setText(" Not found"); lbNot.setVisible(false);
		
		lbBai.setText("Fast  Fwd");
		lbRTH.setText(""); 

		//ActionListener for JCheckBox
		for(int i=0;i<chList.length;i++) {
			JCheckBox k=chList[i]; vs.set(k);
			k.addActionListener(this);
			// Each of the four checkboxes takes its background from ca1.col_od at the same index.
			k.setBackground(ca1.col_od[i]);
		}
		chTag1=new JCheckBox("chTag1");
		chTag2=new JCheckBox("chTag2");
		chType=new JCheckBox("chType");
		vs.set(chTag1); vs.set(chTag2); vs.set(chType);
		chTag1.addActionListener(this);
		chTag2.addActionListener(this);
		chType.addActionListener(this);
	
		//setting radio button
		rb1=vs.set("rb1",radio1,0);
		rb2=vs.set("rb2",radio2,5);
		rb3=vs.set("rb3",radio3,1);
		//ActionListener for radio1
		for(JRadioButton k:rb1) k.addActionListener(this);
	
		//ActionListener for radio2
		for(JRadioButton k:rb2) k.addActionListener(this);
	
		//ActionListener for radio3
		for(JRadioButton k:rb3) k.addActionListener(this);
		
		//attaching panel
		pa1 = (JPanel)this.getContentPane(); 
		pa1.setBackground(Color.black);
		pa1.setLayout(null);
		
		// Both areas are added with no bounds; resize then places them.
		pa1.add(ca1);
		pa1.add(pa2);
		resize();
	}
	
	void resize(){
		// The panel is 204 or 324 px wide and the canvas takes the rest: with screenW 1720 in
		// normal mode the canvas is 1516 wide and the panel starts at x=1516. Both are 30 px
		// shorter than the frame.
		int pw = sizeMode==0 ? 204:324;
		if (ca1 != null && pa2 != null) {
			ca1.paint0=true;
			ca1.setBounds(0,0,screenW-pw ,screenH-30);
			pa2.setBounds(screenW-pw ,0,pw,screenH-30);
		}
	}
	
	//Implementation of ComponentListner
	public void componentMoved(ComponentEvent e){}
	public void componentShown(ComponentEvent e){}
	public void componentHidden(ComponentEvent e){}
	public void componentResized(ComponentEvent e){
		Dimension ds = e.getComponent().getSize();
		// Keeps screenW and screenH equal to the frame's current size so resize refits both areas
		// after the user resizes the window.
		screenW=ds.width; screenH=ds.height; resize();
	}

	/**
	 * Look-and-feel class names swapped in around the file dialog.
	 */
	String win = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" ;
	String jav = "javax.swing.plaf.metal.MetalLookAndFeel" ;
	String path,name;

	//Implementation of ActionListener
	public void actionPerformed(ActionEvent e){
		lbNot.setVisible(false);
		Object source = e.getSource() ;
		// Until a file is open there is no bank, so only Open and Exit act.
		if(db==null && source!=btOpen && source!=btExit) return;
		if(source == btOpen){
			if(ca1 == null) return;
			// Any exception in the open path prints its stack trace and ends the program.
			try{ int ret;
				JFileChooser fc = new JFileChooser(cDir);
				fc.setFileFilter(new FFilter());
				fc.setAcceptAllFileFilterUsed(false);
				// If a Windows look and feel is installed the dialog is shown in it, and Metal is
				// set again once the dialog closes.
				boolean isSpec = false; UIManager.LookAndFeelInfo[] 
				lm= UIManager.getInstalledLookAndFeels();
				for (UIManager.LookAndFeelInfo k : lm)
				if (k.toString().indexOf("WindowsLookAndFeel")> -1) isSpec=true;
				UIManager.setLookAndFeel(isSpec ? win : jav);
				SwingUtilities.updateComponentTreeUI(fc);
				ret = fc.showOpenDialog(this);
				UIManager.setLookAndFeel(jav);
				SwingUtilities.updateComponentTreeUI(fc);
				// Any dialog result other than CANCEL_OPTION goes on to load the file.
				if (ret != JFileChooser.CANCEL_OPTION) {
					ca1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					File fil = fc.getSelectedFile();
					path = fil.getPath(); name = fil.getName(); 
					cDir   = fil.getParent();
					// isApt depends only on the file name starting with "apt" and decides whether
					// the four chList boxes and chTag2 are shown.
					isApt = name.startsWith("apt");
				    // Drops the old bank's dot data and stops its timer before a new bank replaces it.
				    if (db!=null) { db.allDot=null ; db.cancel(); }
					db = new DataBank(this,path);
					ls1.setListData(db.poslist);
					// fp is written under a lock on db here and in valueChanged.
					if (db.pos9 >-1) {
						ls1.setSelectedIndex(db.pos9);
						synchronized(db){ db.fp = db.pos[db.pos9] ; }
					}
					// substring(0,11) needs a name of at least 11 characters; a shorter one throws
					// and reaches the catch, which exits.
					ca1.fname=name.substring(0,11);
					ca1.db=db; ca1.isApt=isApt;
					ca1.makeMap89();
					
					// Controls are left as Start leaves them: Open and Start disabled, Stop
					// enabled.
					btOpen.setEnabled(false);
					btStart.setEnabled(false);
					btStop.setEnabled(true);		
					// Every checkbox is reset to selected and mirrored into the canvas switches,
					// so old choices do not carry over to the new file.
					for(int i=0;i<chList.length;i++) {
						chList[i].setVisible(isApt);
						chList[i].setSelected(true);
						ca1.sw_od[i] =true;
					}
					chTag2.setVisible(isApt);
					chTag1.setSelected(true); chTag2.setSelected(true);
					chType.setSelected(true);
					ca1.swTag1=chTag1.isSelected();
					ca1.swTag2=chTag2.isSelected();
					ca1.swType=chType.isSelected();
					
					rb1[0].setSelected(true);
					rb2[5].setSelected(true);
					rb3[1].setSelected(true);
					// Indices 5 and 1 match the defaults given to vs.set, so a new file starts at
					// range 400 and step 10.
					db.mode=1; ca1.setRange(radio2[5]);
					ca1.co.offCenter(0.0,0.0);
					// With radio3[1]=10 the starting speed is 100/10=10; mode 1 and flag 1 are
					// what Start sets.
					db.speed=100/radio3[1] ; db.flag=1; db.stamp="";
					ca1.paint0=true;	
					ca1.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
				}
			} catch(Exception ev){ ev.printStackTrace(); System.exit(0); }
		}else if(source==btStart){
			// setSelected on rb1[0] fires no ActionEvent, so mode and flag are set here directly.
			btOpen.setEnabled(false);
			btStart.setEnabled(false);
			btStop.setEnabled(true);		
			rb1[0].setSelected(true);
			db.mode=1; db.flag=1; 
		}else if(source==btStop){
			btOpen.setEnabled(true);
			btStart.setEnabled(true);
			btStop.setEnabled(false);		
			// Stop clears only flag; mode keeps its value.
			db.flag=0;
		}else if(source==btExit) {
			System.exit(0);
		}else if(source==chTag1) {
			ca1.swTag1=chTag1.isSelected();
			db.oneshot();
		}else if(source==chTag2) {
			ca1.swTag2=chTag2.isSelected();
			db.oneshot();
		}else if(source==chType) {
			ca1.swType=chType.isSelected();
			db.oneshot();
		}
		// These checks run after the chain above for every source; a source matches at most one of
		// them.
		for (int i = 0; i < chList.length; i++) {
			if (source == chList[i]) {
			  ca1.sw_od[i] = chList[i].isSelected(); db.oneshot(); break;
			}
		}
		// Choosing rb1[0] acts like Start; choosing rb1[1] sets mode 2, clears flag and redraws
		// everything.
		if (source == rb1[0] && rb1[0].isSelected()) {
			btOpen.setEnabled(false);
			btStart.setEnabled(false);
			btStop.setEnabled(true);		
			db.mode = 1; db.flag = 1;
		}else if(source == rb1[1] && rb1[1].isSelected()) {
			btOpen.setEnabled(true);
			btStart.setEnabled(true);
			btStop.setEnabled(false);		
			db.mode = 2; db.flag=0; ca1.drawAll();
		}
		for (int i = 0; i < rb2.length; i++) {
			if (source==rb2[i] && rb2[i].isSelected()) {
				ca1.setRange(radio2[i]); db.oneshot(); break;
			}
		}
		for (int i = 0; i < rb3.length; i++) {
			if (source==rb3[i] && rb3[i].isSelected()) {
			  // Each radio3 value divides 100 evenly: 5 gives 20, 50 gives 2, 100 gives 1.
			  db.speed = 100/radio3[i]; break;
			}
		}
	}
	//ListSelectionListener for ls1/ls2
	public void valueChanged(ListSelectionEvent e) {
		// Only adjusting events are handled, so the programmatic setSelectedIndex in the open path
		// does nothing here. Clearing the selection lets the same entry be chosen again, and an
		// event with no selection returns at p<0.
		if(e.getValueIsAdjusting()) {
			JList k = (JList)e.getSource(); int p=k.getSelectedIndex(); 
			if(p<0) return; k.clearSelection();
			if (k == ls1) {
				// Moves fp to the chosen entry and empties inView and stamp under the same lock as
				// the open path; ls1 has entries only once db exists.
				synchronized(db){ db.fp = db.pos[p]; db.inView.clear(); db.stamp=""; }
			} else if (k == ls2) {
				// Holds flag at 0 while the style changes and the single redraw runs, then
				// restores the previous play state. Before any file is open only the style changes.
				if(db==null){ choo.update(p); return; }
				int q = db.flag; db.flag=0;
				choo.update(p); db.oneshot(); db.flag=q;
			}
		}
	}
	
	// KeyListeneer for text field 
	public void keyPressed(KeyEvent e) { lbNot.setVisible(false);
	  // Enter sets mode 3, clears flag and sets the buttons as Stop does, then passes the trimmed
	  // text (" AP12345" becomes "AP12345") and lbNot to ca1.drawSolo.
	  if (e.getKeyCode() == KeyEvent.VK_ENTER && db!=null) {  
		btOpen.setEnabled(true);
		btStart.setEnabled(true);
		btStop.setEnabled(false);		
		db.mode=3; db.flag=0;
		ca1.drawSolo(tfSolo.getText().trim(),lbNot);
	  }
	}
	public void keyTyped(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }

	//MouseInputListerner for Canvas
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){
		// Clears the readout when the pointer leaves the canvas.
		if(lbRTH != null) lbRTH.setText("");
	}
	public void mouseClicked(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){
		int x=e.getX(),y=e.getY();
		if(db==null) return;
		if (SwingUtilities.isLeftMouseButton(e)) {
			// A left press passes the press point to ca1.offcenter and asks for one redraw.
			ca1.offcenter(x,y); db.oneshot();
		}else if (SwingUtilities.isRightMouseButton(e)) {
			// flag is cleared before hook runs and stays 0 even when hook returns null; only a
			// non-null result switches to mode 3 and draws that string.
			db.flag=0;
			String s = ca1.hook(x,y);
			if (s != null) { //found
				btOpen.setEnabled(true);
				btStart.setEnabled(true);
				btStop.setEnabled(false);		
				db.mode=3;
				ca1.drawSolo(s.trim(),lbNot);
			}
		}
	}
	public void mouseDragged(MouseEvent e){}
	public void mouseMoved(MouseEvent e){
		// Shows the two canvas results for the pointer position, joined, in lbRTH on every move.
		String s=ca1.idokdo(e.getX(),e.getY())+ca1.FIR_fix(e.getX(),e.getY());
		if(lbRTH != null && s!=null) lbRTH.setText(s);
	}
}
