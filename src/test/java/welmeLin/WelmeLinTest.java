/*
 * Drives the program end to end on its real Swing frame. Most tests write a made-up day of track
 * CSV files into a temporary folder, open it through the Open button's file chooser, and then
 * check the state of the frame's data bank (db) and pixels of the canvas image. Helpers run Swing
 * work on the event dispatch thread and poll up to about 10 seconds for dialogs and replay state
 * to appear. After each test the data bank's flag is zeroed and the frame disposed. The last two
 * tests check Coordinate and Util without a frame.
 */
package welmeLin;

import static org.junit.jupiter.api.Assertions.*;

import enri.Coordinate;
import enri.Dot;
import enri.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the program, run on a real frame in the repository root, then the rules the
 * jobs rest on.
 */
class WelmeLinTest{
  @TempDir Path dir;
  /**
   * Stays null when a test builds no frame, so close skips it.
   */
  WelmeLin w;

  @AfterEach void close() throws Exception{
    if(w==null)return;
    // db can be null when no file was opened, so it is checked before its flag is cleared.
    if(w.db!=null)w.db.flag=0;
    edt(w::dispose);
  }

  // A day: three flights, a dot a second for 4 minutes from 08:59, 12:00 and 18:00.
  File day(String pre) throws Exception{
    // Each flight is id, type, start latitude, start longitude, latitude step and longitude step
    // per second, departure, destination; AP00001 moves 0.004 degrees north a second, reaching
    // 36.956 at k=239.
    String[] fl={"AP00001,B738,36,140.5,.004,0,RJTT,RJCC","AP00002,A320,34,136,0,.006,KLAX,RJBB",
                 "AP00003,B77W,33,137.5,-.003,0,RJAA,KSFO"};
    String[] part={"00_12","12_18","18_24"};
    for(int i=0; i<3; i++){
      StringBuilder b=new StringBuilder();
      // Seconds are the outer loop, so allDot index 3k+n is flight n at second k; index 302 is
      // AP00003 at k=100, 32340+100 = 09:00:40.
      for(int k=0; k<240; k++)
        for(String f: fl){
          String[] a=f.split(",");
          int t=new int[]{32340,43200,64800}[i]+k;
          b.append(String.format(Locale.ROOT,"%02d:%02d:%02d,%s,%.4f,%.4f,30000,%s",t/3600,t/60%60,t%60,a[0],
            Double.parseDouble(a[2])+k*Double.parseDouble(a[4]),Double.parseDouble(a[3])+k*Double.parseDouble(a[5]),a[1]));
          // Only "apt" files get the departure and destination columns that the category tests
          // depend on.
          b.append(pre.startsWith("apt")? ","+a[6]+","+a[7]+"\n": "\n");
        }
      Files.writeString(dir.resolve(pre+"20160501_"+part[i]+".csv"),b);
    }
    // Returns the 00_12 part, the one file the chooser's filter accepts for a day.
    return dir.resolve(pre+"20160501_00_12.csv").toFile();
  }

  void edt(Runnable r) throws Exception{
    // invokeAndWait blocks until the work has run on the event thread, so later asserts see it;
    // edt(()->{}) just waits for queued events to drain.
    SwingUtilities.invokeAndWait(r);
  }

  void waitFor(BooleanSupplier c) throws Exception{
    // Polls every 50 ms, 200 times at most, then asserts once more so a timeout fails the test.
    for(int i=0; i<200 && !c.getAsBoolean(); i++)Thread.sleep(50);
    assertTrue(c.getAsBoolean());
  }

  // the showing dialog holding a component of class c, and that component
  <T> T dialogWith(Class<T> c) throws Exception{
    List<T> f=new ArrayList<>();
    waitFor(()->{
      // Searched again on each poll, since the dialog shows only after the click queued with
      // invokeLater is handled.
      for(Window x: Window.getWindows())if(x instanceof JDialog && x.isShowing())find(x,c,f);
      return !f.isEmpty();
    });
    return f.get(0);
  }

  <T> void find(Component k,Class<T> c,List<T> f){
    if(c.isInstance(k))f.add(c.cast(k));
    // Depth-first walk that collects every match; callers take the first.
    if(k instanceof Container)for(Component x: ((Container)k).getComponents())find(x,c,f);
  }

  // Starts the program and opens f through the Open button and its file chooser.
  JFileChooser open(File f) throws Exception{
    w=new WelmeLin(new String[0]);
    // invokeLater rather than edt, because the click opens a modal chooser that would keep
    // invokeAndWait from returning.
    SwingUtilities.invokeLater(w.btOpen::doClick);
    JFileChooser fc=dialogWith(JFileChooser.class);
    edt(()->{fc.setSelectedFile(f);fc.approveSelection();});
    edt(()->{});
    return fc;
  }

  // opens f, waits until replay shows all three flights, then stops
  void openStopped(File f) throws Exception{
    open(f);
    // Replay starts on its own after opening; this waits until all three flights are in view.
    waitFor(()->w.db.inView.size()==3);
    click(w.btStop);
    Thread.sleep(150);
  }

  void click(AbstractButton b) throws Exception{
    edt(b::doClick);
  }

  void pick(JList<String> ls,int i){
    ls.setValueIsAdjusting(true);
    ls.setSelectedIndex(i);
  }

  void mouse(int id,int mask,int button,int x,int y) throws Exception{
    edt(()->w.ca1.dispatchEvent(new MouseEvent(w.ca1,id,0,mask,x,y,1,false,button)));
  }

  int rgb(int x,int y){
    // Masks off alpha so pixels compare with Color values passed through rgb(Color).
    return ((BufferedImage)w.ca1.im1).getRGB(x,y)&0xffffff;
  }

  int rgb(Color c){
    return c.getRGB()&0xffffff;
  }

  Dot head(String key){
    // Keys of inView are the flight id, a space and the type.
    return w.db.inView.get(key).get(0);
  }

  int sx(Dot p){
    return w.ca1.co.getsx(p.wx);
  }

  int sy(Dot p){
    return w.ca1.co.getsy(p.wy);
  }

  @Test void start() throws Exception{
    // "L" selects the large layout: 324-wide panel and 24-point font, as in ViewerStyle's mode 1.
    w=new WelmeLin(new String[]{"L"});
    assertEquals(324,w.pa2.getWidth());
    assertEquals("Open",w.btOpen.getText());
    assertEquals(24,w.btOpen.getFont().getSize());
    assertEquals(180,w.lbLogo.getIcon().getIconWidth());
    assertTrue(w.ca1.isShowing());
    // before any file is open, the controls, the map and Enter do nothing
    for(AbstractButton b: new AbstractButton[]{w.btStart,w.btStop,w.chTag1,w.chOO,w.rb1[1],w.rb2[0],w.rb3[0]})click(b);
    mouse(MouseEvent.MOUSE_PRESSED,InputEvent.BUTTON1_DOWN_MASK,MouseEvent.BUTTON1,100,100);
    mouse(MouseEvent.MOUSE_PRESSED,InputEvent.BUTTON3_DOWN_MASK,MouseEvent.BUTTON3,100,100);
    enter("AP00001");
    assertTrue(w.btOpen.isEnabled());
  }

  @Test void openDay() throws Exception{
    File f=day("trk");
    JFileChooser fc=open(f);
    assertTrue(fc.getFileFilter().accept(f));
    assertFalse(fc.getFileFilter().accept(dir.resolve("trk20160501_12_18.csv").toFile()));
    // 3 parts, 240 seconds and 3 flights give 2160 dots.
    assertEquals(3*240*3,w.db.allDot.size());
    assertEquals(List.of(" 09:00"," 12:00"," 18:00"),w.db.poslist);
    assertEquals(" 09:00",w.ls1.getSelectedValue());
    assertEquals("trk20160501",w.ca1.fname);
  }

  @Test void replayWithTags() throws Exception{
    openStopped(day("trk"));
    assertEquals(3,w.db.inView.size());
    assertTrue(w.db.stamp.startsWith("09:0"));
    Dot p=head("AP00001 B738");
    assertEquals(rgb(w.choo.col[4]),rgb(sx(p),sy(p)));
    // Target colour on the dot, tag colour 10 px right of it and 10 px up.
    assertEquals(rgb(w.choo.col[3]),rgb(sx(p)+10,sy(p)-10));
  }

  @Test void stopStart() throws Exception{
    openStopped(day("trk"));
    String s=w.db.stamp;
    Thread.sleep(400);
    // While stopped the stamp must not move over 400 ms.
    assertEquals(s,w.db.stamp);
    click(w.btStart);
    waitFor(()->!s.equals(w.db.stamp));
  }

  @Test void allDots() throws Exception{
    openStopped(day("apt"));
    // rb1[1] is Replay/All, which sets mode 2.
    click(w.rb1[1]);
    assertEquals(2,w.db.mode);
    // dots from before the 09:00 start of replay, by category DD and OD
    Dot p=w.db.allDot.get(0),q=w.db.allDot.get(1);
    // AP00001 flies RJTT to RJCC, category 3; AP00002 flies KLAX to RJBB, category 1; col_od is
    // indexed by category.
    assertEquals(rgb(w.ca1.col_od[3]),rgb(sx(p),sy(p)));
    assertEquals(rgb(w.ca1.col_od[1]),rgb(sx(q),sy(q)));
  }

  @Test void range() throws Exception{
    openStopped(day("trk"));
    click(w.rb2[0]);
    // 20 NM fill half the width
    assertEquals(w.ca1.getWidth()/2,w.ca1.co.getsx(20)-w.ca1.co.getsx(0),1);
  }

  @Test void speed() throws Exception{
    open(day("trk"));
    click(w.rb3[4]);
    assertEquals(1,w.db.speed);
    int fp=w.db.fp;
    Thread.sleep(500);
    // a second of three dots each 10 ms, where step 10 takes 100 ms
    assertTrue(w.db.fp-fp>60,""+(w.db.fp-fp));
  }

  @Test void jump() throws Exception{
    openStopped(day("trk"));
    edt(()->pick(w.ls1,1));
    // The first part holds 720 dots, so pos[1] is 720, whose time is 12:00:00, and jumping empties
    // the view.
    assertEquals(w.db.pos[1],w.db.fp);
    assertEquals(12*3600,w.db.allDot.get(w.db.fp).sss);
    assertTrue(w.db.inView.isEmpty());
  }

  @Test void colourStyle() throws Exception{
    // The test writes the real ConfigTrk.txt in the working folder, so its bytes are saved and
    // written back in finally.
    Path cfg=Path.of("ConfigTrk.txt");
    byte[] old=Files.readAllBytes(cfg);
    try{
      // a style picked before any file is open is kept too
      w=new WelmeLin(new String[0]);
      style(2,new Color(4,5,6));
      assertTrue(Files.readString(cfg).contains("coast 4 5 6"));
      edt(w::dispose);
      open(day("trk"));
      style(1,new Color(1,2,3));
      assertTrue(Files.readString(cfg).contains("sea 1 2 3"));
      // A fresh Chooser reading the file shows the style was saved, not only held in memory.
      assertEquals(new Color(1,2,3),new enri.Chooser(null,"ConfigTrk.txt").col[1]);
      click(w.btStop);
      Thread.sleep(150);
      float[] z=Coordinate.toXY(31.5,133.5);
      // This point is expected in the sea colour just chosen.
      assertEquals(0x010203,rgb(w.ca1.co.getsx(z[0]),w.ca1.co.getsy(z[1])));
    }
    finally{
      Files.write(cfg,old);
    }
  }

  // picks style entry i and sets c in the colour chooser
  void style(int i,Color c) throws Exception{
    // invokeLater because picking a style entry opens a modal colour chooser.
    SwingUtilities.invokeLater(()->pick(w.ls2,i));
    JColorChooser cc=dialogWith(JColorChooser.class);
    List<JButton> bs=new ArrayList<>();
    find(SwingUtilities.getWindowAncestor(cc),JButton.class,bs);
    // OK is found by its text among the chooser dialog's buttons.
    JButton ok=bs.stream().filter(b->"OK".equals(b.getText())).findFirst().get();
    edt(()->{cc.setColor(c);ok.doClick();});
    edt(()->{});
  }

  @Test void tagSwitches() throws Exception{
    openStopped(day("trk"));
    Dot p=head("AP00001 B738");
    assertEquals(rgb(w.choo.col[3]),rgb(sx(p)+10,sy(p)-10));
    click(w.chTag1);
    p=head("AP00001 B738");
    assertNotEquals(rgb(w.choo.col[3]),rgb(sx(p)+10,sy(p)-10));
  }

  @Test void categorySwitches() throws Exception{
    openStopped(day("apt"));
    Dot p=head("AP00001 B738");
    assertEquals(rgb(w.ca1.col_od[3]),rgb(sx(p),sy(p)));
    // Turning off DD hides AP00001 (category 3) while the OD flight AP00002 keeps its colour.
    click(w.chDD);
    p=head("AP00001 B738");
    Dot q=head("AP00002 A320");
    assertNotEquals(rgb(w.ca1.col_od[3]),rgb(sx(p),sy(p)));
    assertEquals(rgb(w.ca1.col_od[1]),rgb(sx(q),sy(q)));
  }

  @Test void soloById() throws Exception{
    openStopped(day("trk"));
    enter("AP00003");
    assertEquals(3,w.db.mode);
    // lbNot is hidden when the id is found and shown for an unknown one.
    assertFalse(w.lbNot.isVisible());
    // a dot of AP00003 at 09:00:40, away from the time labels
    Dot p=w.db.allDot.get(302);
    assertEquals(rgb(w.choo.col[5]),rgb(sx(p),sy(p)));
    enter("ZZ99999");
    assertTrue(w.lbNot.isVisible());
  }

  void enter(String s) throws Exception{
    edt(()->{
      w.tfSolo.setText(s);
      w.tfSolo.dispatchEvent(new KeyEvent(w.tfSolo,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_ENTER,'\n'));
    });
  }

  @Test void soloByClick() throws Exception{
    openStopped(day("trk"));
    Dot p=head("AP00002 A320");
    // A right press 4 px off each axis from the dot is within hook's reach, so that flight is
    // chosen.
    mouse(MouseEvent.MOUSE_PRESSED,InputEvent.BUTTON3_DOWN_MASK,MouseEvent.BUTTON3,sx(p)+4,sy(p)+4);
    assertEquals(3,w.db.mode);
    assertEquals("AP00002",w.ca1.solop);
    assertFalse(w.lbNot.isVisible());
  }

  @Test void recentre() throws Exception{
    openStopped(day("trk"));
    double wx=w.ca1.co.getwx(100),wy=w.ca1.co.getwy(100);
    mouse(MouseEvent.MOUSE_PRESSED,InputEvent.BUTTON1_DOWN_MASK,MouseEvent.BUTTON1,100,100);
    // The world point under the left press becomes the screen centre.
    assertEquals(w.ca1.co.centsx,w.ca1.co.getsx(wx));
    assertEquals(w.ca1.co.centsy,w.ca1.co.getsy(wy));
  }

  @Test void pointerReadout() throws Exception{
    openStopped(day("trk"));
    mouse(MouseEvent.MOUSE_MOVED,0,0,w.ca1.co.getsx(0)+3,w.ca1.co.getsy(0));
    // The world origin reads as 35N 135E.
    assertEquals("35N 135E ",w.lbRTH.getText());
    // After choosing range rb2[8], the pointer 2 px below the first FIR point shows its name.
    click(w.rb2[8]);
    enri.FIR f=w.db.listFIR.get(0);
    mouse(MouseEvent.MOUSE_MOVED,0,0,w.ca1.co.getsx(f.x),w.ca1.co.getsy(f.y)+2);
    assertEquals("ATIGO",w.lbRTH.getText());
  }

  @Test void map() throws Exception{
    openStopped(day("trk"));
    enri.AD2 a=w.db.listAD2.get(0);
    int x=w.ca1.co.getsx(a.x),y=w.ca1.co.getsy(a.y);
    assertEquals(rgb(Color.yellow),rgb(x-3,y-3));
    // An aerodrome is drawn with yellow 3 px up-left of its point and black at the point itself.
    assertEquals(0,rgb(x,y));
    float[] z=Coordinate.toXY(37,134);
    assertEquals(0,rgb(w.ca1.co.getsx(z[0]),w.ca1.co.getsy(z[1])));
    int n=0;
    for(int i=0; i<w.ca1.getWidth(); i++)
      for(int j=0; j<w.ca1.getHeight(); j++)if(rgb(i,j)==rgb(w.choo.col[2]))n++;
    // More than 2000 pixels in the coast colour show the coastline was drawn.
    assertTrue(n>2000,"coast pixels "+n);
  }

  // od from departure and destination; an aptR file is read alone
  @Test void aptCategories() throws Exception{
    Path f=dir.resolve("aptR20160501.csv");
    Files.writeString(f,"09:00:00,AP00001,35,139,1,B738,RJTT,RJCC\n09:00:00,AP00002,35,139,1,A320,KLAX,ROAH\n"
      +"09:00:00,AP00003,35,139,1,B77W,RJAA,KSFO\n09:00:00,AP00004,35,139,1,B744,KLAX,KSFO\n");
    open(f.toFile());
    assertEquals(4,w.db.allDot.size());
    assertEquals(Map.of("AP00001","RJTT RJCC,3","AP00002","KLAX ROAH,1","AP00003","RJAA KSFO,2",
      "AP00004","KLAX KSFO,0"),w.db.deptdest);
  }

  @Test void trimTo60Seconds() throws Exception{
    openStopped(day("trk"));
    ArrayList<Dot> a=new ArrayList<>();
    // drawTag(100) keeps dots no older than 60 s: 39 is 61 s old and dropped, 40 is exactly 60 s
    // and kept.
    for(int s: new int[]{100,40,39})a.add(new Dot((short)0,s,0,0));
    edt(()->{
      w.db.inView.clear();
      w.db.inView.put("AP00001 B738",a);
      w.ca1.drawTag(100);
    });
    assertEquals(2,a.size());
    assertEquals(40,a.get(1).sss);
  }

  @Test void hookNearestWithin24() throws Exception{
    openStopped(day("trk"));
    Coordinate co=w.ca1.co;
    w.db.inView.clear();
    w.db.inView.put("AP00001 B738",new ArrayList<>(List.of(new Dot((short)0,1,0,0))));
    // AP00002's dot sits 13 px right of AP00001's. At x+8 AP00002 is 5 px away against 8, so it
    // wins; at y+23 only AP00001 is in reach, since AP00002 is about 26 px away; at y+24 neither
    // is, so the limit is under 24 px.
    w.db.inView.put("AP00002 A320",new ArrayList<>(List.of(new Dot((short)1,1,(float)co.getwx(co.getsx(0)+13),0))));
    int x=co.getsx(0),y=co.getsy(0);
    assertEquals("AP00002 ",w.ca1.hook(x+8,y));
    assertEquals("AP00001 ",w.ca1.hook(x,y+23));
    assertNull(w.ca1.hook(x,y+24));
  }

  @Test void worldScreenRoundTrip(){
    Coordinate co=new Coordinate();
    co.setScale(2);
    co.setScreenCent(400,300);
    co.offCenter(50.0,-20.0);
    assertEquals(400,co.getsx(50));
    // Scale 2 around world centre (50,-20): y=-10 is 10 units north, 20 pixels above 300.
    assertEquals(280,co.getsy(-10));
    double wx=co.getwx(500),wy=co.getwy(100);
    // getwx(500)=50+100/2=100 and getwy(100)=-20+200/2=80; the int overload makes that point the
    // centre.
    co.offCenter(500,100);
    assertEquals(400,co.getsx(wx));
    assertEquals(300,co.getsy(wy));
    assertEquals(123,co.getsx(co.getwx(123)));
  }

  @Test void degreesWithHemisphere(){
    assertEquals(21.0,Util.getDeg("210000.00N"),1e-9);
    assertEquals(-21.5,Util.getDeg("213000.00S"),1e-9);
    // 1501900.00 splits into 150 degrees, 19 minutes and 0 seconds, 150.31667, negated for W.
    assertEquals(-150.31667,Util.getDeg("1501900.00W"),1e-5);
    assertEquals(139.78111,Util.getDeg("1394652.00E"),1e-5);
  }
}
