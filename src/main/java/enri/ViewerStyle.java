package enri;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Lays out the side panel, 204 wide in size mode 0 and 324 wide in size mode 1 with doubled
 * fonts. Each control is keyed by the text it is made with.
 */
public class ViewerStyle{
  // key, shown text, x y w h in mode 0, x y w h in mode 1; a radio group's h is one button's
  static final String[] TABLE={
    "lbLogo,,12,4,180,60,12,4,180,60",
    "btOpen,Open,12,70,88,24,12,70,146,36",
    "btStart,Start,104,70,88,24,164,70,146,36",
    "btStop,Stop,12,98,88,24,12,110,146,36",
    "btExit,Exit,104,98,88,24,164,110,146,36",
    "lbSolo,Flight,12,128,48,22,12,152,92,34",
    "tfSolo,,60,128,132,22,104,152,206,34",
    "lbNot,,60,152,132,18,104,188,206,30",
    "lbRTH,,12,172,180,18,12,220,300,30",
    "chTag1,Tag,12,194,50,20,12,252,80,34",
    "chTag2,Dep/Dest,62,194,86,20,92,252,140,34",
    "chType,Type,148,194,54,20,232,252,88,34",
    "chOO,OO,12,218,46,20,12,700,72,34",
    "chOD,OD,58,218,46,20,84,700,72,34",
    "chDO,DO,104,218,46,20,156,700,72,34",
    "chDD,DD,150,218,46,20,228,700,72,34",
    "lbRange,Range,104,290,96,18,152,290,164,30",
    "rb2,,104,308,96,18,152,320,164,30",
    "lbMode,Mode,104,476,96,18,152,596,164,30",
    "rb1,Replay/All,104,494,96,18,152,626,164,30",
    "lbBai,,24,520,78,18,24,510,124,30",
    "rb3,,24,538,72,18,24,540,124,30",
    "lbColor,Color,26,720,100,18,12,740,96,30"};
  JPanel panel;
  int mode;
  Font font;

  public ViewerStyle(JPanel panel,int sizeMode){
    this.panel=panel;mode=sizeMode;
    font=new Font("Dialog",Font.PLAIN,(sizeMode==0)? 12: 24);
  }

  public void set(JLabel c){
    c.setText(place(c,c.getText(),0));
  }

  public void set(AbstractButton c){
    c.setText(place(c,c.getText(),0));
  }

  public void set(JTextField c){
    c.setText(place(c,c.getText(),0));
  }

  // One button a value in one group, stacked under the group's label.
  public JRadioButton[] set(String name,int[] values,int selected){
    JRadioButton[] rb=new JRadioButton[values.length];
    ButtonGroup g=new ButtonGroup();
    for(int i=0; i<rb.length; i++){
      rb[i]=new JRadioButton();
      String s=place(rb[i],name,i);
      rb[i].setText(s.isEmpty()? ""+values[i]: s.split("/")[i]);
      g.add(rb[i]);
    }
    rb[selected].setSelected(true);
    return rb;
  }

  // Places c at row i of key's bounds with the panel's font and returns key's shown text.
  String place(JComponent c,String key,int i){
    for(String t: TABLE){
      String[] a=t.split(",");
      if(!a[0].equals(key))continue;
      int k=2+4*mode;
      int h=Integer.parseInt(a[k+3]);
      c.setBounds(Integer.parseInt(a[k]),Integer.parseInt(a[k+1])+i*h,Integer.parseInt(a[k+2]),h);
      c.setFont(font);
      panel.add(c);
      return a[1];
    }
    return key;
  }
}
