/*
 * Draws a map onto an AWT canvas and lays recorded flight positions held by a DataBank over it. A
 * background image is rebuilt only when paint0 is set. It holds a grid, a contour decoded from a
 * bundled binary resource, a fixed line of points, aerodrome squares and FIR fixes. drawAll,
 * drawSolo and drawTag each start with makeIm1, which copies that background into a second
 * off-screen image; they then paint dots and labels onto the copy and call repaint. paint only
 * copies the finished image to the screen. hook, idokdo and FIR_fix map a screen point back to the
 * nearest flight, grid crossing or fix.
 */
package welmeLin;

import enri.AD2;
import enri.Chooser;
import enri.Coordinate;
import enri.Dot;
import enri.FIR;
import enri.Util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class Canvas1 extends Canvas{
  // sentinel pair that ends one polyline in the coordinate lists
  static final Float BANPEI=999.9f;
  /**
   * Byte count read from the contour resource; each point takes two big-endian shorts, so the
   * resource yields CONTOUR_SIZE/4 points.
   */
  private static final int CONTOUR_SIZE = 129144;
  private byte[] contour=new byte[CONTOUR_SIZE];
  /**
   * Projected contour points as x,y pairs, with a BANPEI pair between segments.
   */
  public ArrayList<Float> map0 = new ArrayList<Float>();
  /**
   * Grid lines: first 67 row lines of 67 points each, then 67 column lines, each closed by a
   * BANPEI pair; idokdo relies on the row block coming first.
   */
  public ArrayList<Float> map7 = new ArrayList<Float>();
  /**
   * Grid centre, passed to Coordinate.toXY as the first argument (ido0) and second argument
   * (kdo0); the grid spans 33 either side.
   */
  public int ido0 = 35;
  public int kdo0 = 135;
  /**
   * Aerodrome x,y pairs; null until makeMap89 runs, and makeIm1 iterates it, so makeMap89 must
   * come first.
   */
  public ArrayList<Float> map8;
  public ArrayList<Float> map9;
  /**
   * Scratch screen-coordinate buffers reused by polyline; sized to count, so a segment may not
   * hold more points than that.
   */
  public int px[];
  public int py[];
  public int count;
  public int rmax;
  public int range;
  public Color navy;
  Coordinate co;
  Dimension dim;
  /**
   * When true, the next makeIm1 rebuilds im0; it starts false, and g1 and im1 exist only after
   * that rebuild, so it must be set before the first draw.
   */
  boolean paint0;
  Image im0,im1,im2;
  Graphics g0,g1,g2;
  int textw,texth,tagx,tagy;
  String airport;
  HashMap<String,String> point;
  HashMap<String,ArrayList<String>> data;
  ArrayList<String> rwy;
  String path;
  String fname,mname;
  public ImageIcon logo;

  boolean isApt;
  boolean swOO,swOD,swDO,swDD,swXX,swTag1,swTag2,swType;
  /**
   * Per-category visibility for categories 0 to 4, indexing col_od; all false until changed
   * elsewhere.
   */
  boolean[] sw_od=new boolean[5];
  Color[] col_od={Color.magenta,Color.cyan,Color.red,Color.white,Color.lightGray};
  Chooser choo;
  /**
   * Zero selects the small fonts and offsets; any other value doubles font sizes and text
   * positions.
   */
  int Z;
  DataBank db;
  Font f12=new Font("Monospaced",Font.PLAIN,12);
  Font f14=new Font("Monospaced",Font.PLAIN,14);
  Font f16=new Font("Monospaced",Font.PLAIN,16);
  Font f24=new Font("Monospaced",Font.PLAIN,24);
  Font f28=new Font("Monospaced",Font.PLAIN,28);
  Font f32=new Font("Monospaced",Font.PLAIN,32);
  Font f48=new Font("Monospaced",Font.PLAIN,48);
  Font f96=new Font("Monospaced",Font.PLAIN,96);
  String solop;

  /**
   * Builds the grid and the fixed route, sets defaults, then loads the logo and contour resources;
   * any load failure prints the trace and exits the process.
   */
  Canvas1(Chooser xchoo,int xzoom){
    for(int i=ido0-33;i<=ido0+33;i++){
      for(int j=kdo0-33;j<=kdo0+33;j++){
        float[] z=Coordinate.toXY(i,j);
        map7.add(z[0]);
        map7.add(z[1]);
      }
      map7.add(BANPEI);
      map7.add(BANPEI);
    }
    // Column lines reuse the same points in the other order, so the grid is drawn as crossing
    // polylines.
    for(int j=kdo0-33;j<=kdo0+33;j++){
      for(int i=ido0-33;i<=ido0+33;i++){
        float[] z=Coordinate.toXY(i,j);
        map7.add(z[0]);
        map7.add(z[1]);
      }
      map7.add(BANPEI);
      map7.add(BANPEI);
    }

    map9=new ArrayList<Float>();
    String[] ss={
      "ATIGO   210000.00N 1501900.00E",
      "BEEBO   222428.00N 1531126.00E",
      "CANOE   233139.00N 1550000.00E",
      "VILEY   250000.00N 1573009.00E",
      "GNOSS   262403.00N 1600000.00E",
      "DEWOP   270000.00N 1610450.00E",
      "EMNAK   290000.00N 1650000.00E"};
    // Each entry is name, first coordinate and second coordinate separated by spaces; only the
    // position is kept, and all points form one polyline.
    for(String s : ss){
      String[] sa=s.split(" +");
      float[] z=Coordinate.toXY(Util.getDeg(sa[1]),Util.getDeg(sa[2]));
      map9.add(z[0]);
      map9.add(z[1]);
    }
    map9.add(BANPEI);
    map9.add(BANPEI);

    rmax=250;range=200;
    navy=new Color(0,0,128);
    co=new Coordinate();
    airport="RJTT";
    point=null;data=null;rwy=null;path=null;fname=null;mname=null;
    swOO=true;swOD=true;swDO=true;swDD=true;swXX=true;swTag1=true;swTag2=true;
    swType=true;
    sw_od=new boolean[5];

    choo=xchoo;Z=xzoom;

    try{
      logo=new ImageIcon(getClass().getClassLoader().getResource("Logo03.jpg"));
      DataInputStream dataInputStream=new DataInputStream(getClass().getClassLoader()
                                    .getResourceAsStream("Moka_FIR.map"));
      dataInputStream.readFully(contour,0,CONTOUR_SIZE);
      dataInputStream.close();

      ByteBuffer b=ByteBuffer.wrap(contour);
      count=CONTOUR_SIZE/4;
      px=new int[count];
      py=new int[count];
      map0.clear();
      for(int i=0; i<count; i++){
        short x=b.getShort();
        short y=b.getShort();
        if(x==0 && y==0){
          // (0,0) separates contour segments
          map0.add(BANPEI);
          map0.add(BANPEI);
        }
        else{
          // Scaled shorts become the toXY arguments: x/320 is added to 122, and y/320*40/60 is
          // added to 20; for example x=320, y=320 gives 20.667 and 123.0.
          float[] z=Coordinate.toXY(20.0+y/320.0*40.0/60.0,122.0+x/320.0);
          map0.add(z[0]);
          map0.add(z[1]);
        }
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.exit(0);
    }

  }

  /**
   * Copies each aerodrome's x,y from db; db must be assigned before this, and this must run before
   * makeIm1.
   */
  public void makeMap89(){
    map8=new ArrayList<Float>();
    for(AD2 a: db.listAD2){
      map8.add(a.x);
      map8.add(a.y);
    }
  }

  /**
   * Converts the screen point to world coordinates and returns the label of the first grid point
   * within squared distance 100, or an empty string.
   */
  public String idokdo(int sx,int sy){
    double wx=co.getwx(sx);
    double wy=co.getwy(sy);
    ListIterator<Float> it=map7.listIterator();
    while(it.hasNext()){
      int n=it.nextIndex();
      double dx=it.next()-wx;
      double dy=it.next()-wy;
      if(dx*dx+dy*dy<100){
        // n/2 is the pair index, and each row line holds 67 points plus its sentinel, hence 68.
        // Every grid point appears in the row block, so a match is found there first. For example,
        // pair 70 gives i=ido0-32 and j=kdo0-31.
        int i=ido0-33+n/2/68;
        int j=kdo0-33+n/2%68;
        // Negative values are shown as their absolute value with S or W.
        String str1=(i<0)? String.format("%dS ",-i): String.format("%dN ",i);
        String str2=(j<0)? String.format("%dW ",-j): String.format("%dE ",j);
        return str1+str2;
      }
    }
    return "";
  }

  /**
   * Same squared-distance-under-100 search over FIR fixes, returning the first match's name; empty
   * when no fixes are loaded or none is near.
   */
  public String FIR_fix(int sx,int sy){
    if(db==null || db.listFIR==null)return "";
    double wx=co.getwx(sx);
    double wy=co.getwy(sy);
    ListIterator<FIR> it=db.listFIR.listIterator();
    while(it.hasNext()){
      FIR fir=it.next();
      double dx=fir.x-wx;
      double dy=fir.y-wy;
      if(dx*dx+dy*dy<100){
        return fir.name;
      }
    }
    return "";
  }

  /**
   * On a rebuild, rescales to the current size and redraws all static layers into im0. Every call
   * then copies im0 into im1 and adds a crosshair at the screen centre.
   */
  void makeIm1(){
    if(paint0){
      paint0=false;
      setBackground(choo.col[1]);
      dim=getSize();
      // Puts range world units between the centre and the side edge: width 800 with range 200
      // gives scale 2.0.
      co.setScale(dim.width/2.0/range);
      co.setScreenCent(dim.width/2,dim.height/2);
      im0=createImage(dim.width,dim.height);
      im1=createImage(dim.width,dim.height);
      g0=im0.getGraphics();
      g1=im1.getGraphics();
      g0.setColor(choo.col[1]);
      g0.fillRect(0,0,dim.width,dim.height);

      g0.setColor(Color.black);
      Iterator<Float> it;
      // Each polyline call consumes pairs up to the next sentinel, so this loop draws one segment
      // per call until the list ends.
      it=map7.iterator();
      while(it.hasNext()) polyline(map7,it);

      g0.setColor(choo.col[2]);
      it=map0.iterator();
      while(it.hasNext()) polyline(map0,it);

      g0.setColor(Color.gray);
      it=map9.iterator();
      while(it.hasNext()) polyline(map9,it);

      it=map8.iterator();
      while(it.hasNext()){
        int sx=co.getsx(it.next());
        int sy=co.getsy(it.next());
        g0.setColor(Color.yellow);
        g0.fillRect(sx-3,sy-3,7,7);
        g0.setColor(Color.black);
        g0.fillRect(sx-2,sy-2,5,5);
      }

      for(ListIterator<FIR> it2=db.listFIR.listIterator(); it2.hasNext();){
        FIR fir=it2.next();
        int sx=co.getsx(fir.x);
        int sy=co.getsy(fir.y);
        g0.setColor(Color.yellow);
        g0.fillRect(sx-3,sy-3,7,7);
        g0.setColor(Color.white);
        g0.drawString(fir.name,sx+8,sy+4);
      }

      // Ring marking world origin.
      int sx=co.getsx(0.0);
      int sy=co.getsy(0.0);
      g0.setColor(Color.white);
      g0.drawOval(sx-6,sy-6,12,12);


      g0.setColor(choo.col[5]);
      if(Z==0){
        g0.setFont(f24);
        g0.drawString(fname,20,36);
      }
      else{
        g0.setFont(f48);
        g0.drawString(fname,20,72);
      }
      // Only the background context is released; g1 stays open for later calls.
      g0.dispose();
    }//paint0

    // Each call starts from a fresh copy of the background, which erases the previous dots.
    g1.drawImage(im0,0,0,this);
    g1.setFont((Z==0)? f12: f24);
    int centsx=co.centsx;
    int centsy=co.centsy;
    g1.setColor(Color.white);
    g1.drawLine(centsx-10,centsy,centsx+10,centsy);
    g1.drawLine(centsx,centsy-10,centsx,centsy+10);
  }//makeIm1

  /**
   * Reads x,y pairs from the shared iterator into px/py until a sentinel pair, then draws them as
   * one polyline; the caller's iterator resumes after that sentinel.
   */
  private void polyline(ArrayList<Float> xx,Iterator<Float> it){
    int n=0;
    while(it.hasNext()){
      float x=it.next();
      float y=it.next();
      if(x==BANPEI && y==BANPEI){
        // Two sentinels in a row leave n at 0 and draw nothing.
        if(n>0)g0.drawPolyline(px,py,n);
        break;
      }
      px[n]=co.getsx(x);
      py[n]=co.getsy(y);
      n++;
    }
  }

  /**
   * Plots every loaded dot as one pixel; with airport data, each dot takes the colour of its
   * flight's category, and only for enabled categories.
   */
  void drawAll(){
    makeIm1();
    Iterator<Dot> it=db.allDot.iterator();
    while(it.hasNext()){
      Dot p=it.next();
      int sx=co.getsx(p.wx);
      int sy=co.getsy(p.wy);
      if(isApt){
        // deptdest is looked up with the first seven characters of the flight key; its value is
        // "dep dest,category".
        String flt=db.toFLT.get(p.indx).substring(0,7);
        String[] sa=db.deptdest.get(flt).split(",");
        int od=Integer.parseInt(sa[1]);
        // Only k equal to the category passes, so a dot is drawn at most once, and not at all when
        // its category is off.
        for(int k=0; k<5; k++){
          if(od!=k || !sw_od[k])continue;
          g1.setColor(col_od[od]);
          g1.fillRect(sx,sy,1,1);
        }
      }
      else{
        // Without airport data the colour left by makeIm1 (white) is used.
        g1.fillRect(sx,sy,1,1);
      }
    }
    repaint();
  }

  /**
   * Draws only the flight whose key starts with solop, with time labels, and prints its key and
   * departure as a title.
   */
  void drawSolo(String solop,JLabel lbNot){
    this.solop=solop;
    makeIm1();
    short indx=-1;
    String str="";
    String dep="";
    Color col=choo.col[5];
    // Flights missing from deptdest default to an empty departure and category 4.
    String[] sa=db.deptdest.getOrDefault(solop,",4").split(",");
    dep=sa[0];
    int od=Integer.parseInt(sa[1]);
    for(int k=0; k<5; k++){
      if(od!=k  ||  !sw_od[k])continue;
      col=col_od[od];
    }

    g1.setFont((Z==0)? f14: f28);
    String stamp0="";
    for(Iterator<Dot> it=db.allDot.iterator(); it.hasNext();){
      Dot p=it.next();
      String p_flt=db.toFLT.get(p.indx);
      // The first dot whose key starts with solop fixes the flight index; dots of every other
      // index are skipped.
      if(indx==-1 && p_flt.startsWith(solop)){
        indx=p.indx;
        str=p_flt.substring(0,8);
      }

      if(p.indx!=indx)continue;
      int sx=co.getsx(p.wx);
      int sy=co.getsy(p.wy);
      g1.setColor(col);
      g1.fillRect(sx,sy,2,2);
      String stamp=Util.getTod(p.sss).substring(0,5);
      // Labels a dot when its five-character time prefix ends in "0" and differs from the last
      // label, so a run of dots sharing that prefix gets one label.
      if(stamp.endsWith("0") && !stamp.equals(stamp0)){
        stamp0=stamp;
        g1.fillRect(sx-2,sy-2,5,5);
        g1.setColor(Color.white);
        g1.drawString(stamp,sx+8,sy+6);
      }
    }


    // With no matching flight, shows the notice label and returns before the title and repaint.
    if(indx==-1){
      lbNot.setVisible(true);
      return;
    }

    g1.setColor(Color.white);
    if(Z==0){
      g1.setFont(f48);
      g1.drawString(str+dep,20,88);
    }
    else{
      g1.setFont(f96);
      g1.drawString(str+dep,20,176);
    }

    repaint();
  }

  /**
   * Draws each flight in db.inView as its recent trail for time sss, with a circle at the newest
   * dot and, in mode 1, a leader line and tags.
   */
  void drawTag(int sss){
    if(db==null)return;
    makeIm1();
    g1.setFont((Z==0)? f14: f28);
    FontMetrics fm=g1.getFontMetrics();
    textw=fm.stringWidth("1");
    texth=fm.getHeight()-4;
    Map<String,ArrayList<Dot>> ss=db.inView;
    Iterator<String> it=ss.keySet().iterator();
    while(it.hasNext()){
      String key=it.next();
      // Keys are "flight dest" as DataBank builds them; swType chooses whether dest is shown.
      String[] sa=key.split("\\s+");
      String s=sa[0];
      String dest=sa[1];
      String str=(swType)? s+" "+dest: s;
      String dep="";
      Color col=choo.col[4];
      if(isApt){
        String[] sb=db.deptdest.get(s).split(",");
        dep=sb[0];
        int od=Integer.parseInt(sb[1]);
        col=null;
        for(int k=0; k<5; k++){
          if(od!=k  ||  !sw_od[k])continue;
          col=col_od[od];
        }
        // Flights whose category is switched off are skipped entirely.
        if(col==null)continue;
      }

      // drop trailing dots older than 60 s
      ArrayList<Dot> a=ss.get(key);
      // Lists hold the newest dot first, so trimming from the end stops at the first dot inside
      // the window; at sss=1000, dots before 940 are removed from inView itself.
      for(int j=a.size()-1; j>=0; j--){
        Dot p=a.get(j);
        if(p.sss>=sss-60)break;
        a.remove(j);
      }

      for(int j=0; j<a.size(); j++){//1機描画
        Dot p=a.get(j);
        int sx=co.getsx(p.wx);
        int sy=co.getsy(p.wy);
        // Index 0 is the latest position.
        if(j==0){
          g1.setColor(col);
          g1.fillOval(sx-3,sy-3,7,7);
          if(db.mode==1){
            tagx=sx+23;
            tagy=sy-20;
            if(swTag1){
              g1.setColor(choo.col[3]);
              g1.drawLine(sx+3,sy-3,sx+20,sy-20);
              tag(str,tagx,1,choo.col[3]);
            }
            if(swTag2 && isApt)tag(dep,tagx,2,choo.col[3]);
          }
        }
        else{
          g1.setColor(col);
          g1.fillRect(sx-1,sy-1,3,3);
        }
      }

    }

    // Time stamp set by the replay, drawn large in the corner.
    if(db.stamp!=null){
      g1.setColor(choo.col[5]);
      if(Z==0){
        g1.setFont(f48);
        g1.drawString(db.stamp,20,88);
      }
      else{
        g1.setFont(f96);
        g1.drawString(db.stamp,20,176);
      }
    }

    repaint();
  }

  void tag(String s,int sx,int line,Color col){
    int sy=tagy-texth+texth*line;
    g1.setColor(col);
    g1.drawString(s,sx,sy);
  }

  /**
   * Double rectangle above and to the right of the point.
   */
  public void waku(int sx,int sy,Color col){
    g1.setColor(col);
    g1.drawRect(sx+12,sy-34,58,32);
    g1.drawRect(sx+13,sy-33,56,30);
  }

  public void tag(String s,int sx,int line){
    tag(s,sx,line,Color.black,Color.cyan);
  }

  /**
   * Fills a box textw per character wide behind the text; with monospaced fonts, the width of "1"
   * fits every character. A null string draws nothing.
   */
  public void tag(String s,int sx,int line,Color bg,Color freg){
    if(s==null){
      return;
    }
    int sy=tagy-texth+texth*line;
    g1.setColor(bg);
    g1.fillRect(sx,sy-texth+2,textw*s.length(),texth);
    g1.setColor(freg);
    g1.drawString(s,sx,sy);
  }

  /**
   * Skips AWT's default background clear, so the off-screen image replaces the screen without a
   * blank frame.
   */
  public void update(Graphics g){
    paint(g);
  }

  /**
   * im1 must exist, and it is created only in makeIm1's rebuild.
   */
  public void paint(Graphics g){
    g.drawImage(im1,0,0,this);
  }

  void setRmax(int xx){
    rmax=xx;
  }

  /**
   * A new range changes the scale, so the background is marked for rebuild.
   */
  void setRange(int xx){
    range=xx;
    paint0=true;
  }

  /**
   * Shifts the view centre and marks the background for rebuild.
   */
  void offcenter(int dx,int dy){
    co.offCenter(dx,dy);
    paint0=true;
    repaint();
  }

  /**
   * Returns the first eight characters of the key of the flight nearest the screen point, within
   * 24 pixels (squared distance under 576), or null. Mode 2 searches every loaded dot; other modes
   * search only inView. delta starts far above 576, so the first dot in range always wins, and a
   * tie keeps the earlier dot.
   */
  public String hook(int sx,int sy){
    int rr;
    int delta=1000000;
    String str=null;
    if(db.mode==2){
      short indx=-1;
      Iterator<Dot> it=db.allDot.iterator();
      while(it.hasNext()){
        Dot p=it.next();
        int sx2=co.getsx(p.wx);
        int sy2=co.getsy(p.wy);
        rr=(sx2-sx)*(sx2-sx)+(sy2-sy)*(sy2-sy);
        if(rr<24*24 && delta>rr){
          delta=rr;
          indx=p.indx;
        }
      }
      if(indx>-1)str=db.toFLT.get(indx).substring(0,8);
      return str;
    }

    Iterator<String> it=db.inView.keySet().iterator();
    while(it.hasNext()){
      String flt=it.next();
      Iterator<Dot> it2=db.inView.get(flt).iterator();
      while(it2.hasNext()){
        Dot p=it2.next();
        int sx2=co.getsx(p.wx);
        int sy2=co.getsy(p.wy);
        rr=(sx2-sx)*(sx2-sx)+(sy2-sy)*(sy2-sy);
        if(rr<24*24 && delta>rr){
          delta=rr;
          str=flt;
        }
      }
    }
    if(str!=null)str=str.substring(0,8);
    return str;
  }//hook
}
