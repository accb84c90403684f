package enri;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JColorChooser;
import javax.swing.JFrame;

/**
 * The colour style of the map, kept in a file of one line per colour: name and R G B.
 */
public class Chooser{
  static final String[] NAME={"default","sea","coast","tag","target","text"};
  static final Color[] DEF={Color.black,new Color(0,0,64),new Color(0,160,0),Color.yellow,
                            Color.green,Color.white};
  public Color[] col=DEF.clone();
  JFrame owner;
  String file;

  // A missing file gives the default style.
  public Chooser(JFrame owner,String file){
    this.owner=owner;this.file=file;
    try(BufferedReader d=new BufferedReader(new FileReader(file))){
      String s;
      for(int i=0; i<col.length && (s=d.readLine())!=null; i++){
        String[] sa=s.trim().split(" +");
        col[i]=new Color(Integer.parseInt(sa[1]),Integer.parseInt(sa[2]),Integer.parseInt(sa[3]));
      }
    }
    catch(Exception ex){}
  }

  // 0 restores the default style, 1 to 5 asks for that colour; the style is then saved.
  public void update(int p){
    if(p==0)col=DEF.clone();
    else{
      Color c=JColorChooser.showDialog(owner,NAME[p],col[p]);
      if(c!=null)col[p]=c;
    }
    try(PrintWriter w=new PrintWriter(file)){
      for(int i=0; i<col.length; i++)
        w.println(NAME[i]+" "+col[i].getRed()+" "+col[i].getGreen()+" "+col[i].getBlue());
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
