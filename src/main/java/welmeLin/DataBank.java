/*
 * Loads aerodromes, FIR fixes and up to three track files into memory, then replays the tracks on
 * a timer by feeding dots into inView and asking the canvas to draw them. Each record becomes a
 * Dot carrying a short flight index. toIndx and toFLT map between that index and the "flight dest"
 * key, and deptdest keeps a category per flight. run and oneshot share fp, ss0 and inView and are
 * synchronized, so a timer tick and a step request never interleave.
 */
package welmeLin;

import enri.AD2;
import enri.Coordinate;
import enri.Dot;
import enri.FIR;
import enri.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

class DataBank extends TimerTask{
  ArrayList<Dot> allDot=new ArrayList<Dot>();
  Map<Short,String> toFLT=new TreeMap<Short,String>();//short:index, String:flt
  Map<String,Short> toIndx=new TreeMap<String,Short>();
  /**
   * Replayed dots per flight key, newest at index 0.
   */
  Map<String,ArrayList<Dot>> inView=new TreeMap<String,ArrayList<Dot>>();
  Map<String,String> deptdest=new TreeMap<String,String>();
  ArrayList<AD2> listAD2=new ArrayList<AD2>();
  ArrayList<FIR> listFIR=new ArrayList<FIR>();

  Vector<String> poslist;
  String stamp;
  WelmeLin fr1;
  /**
   * mode 2 draws all dots and mode 3 draws one flight; other modes step the replay. flag 0 pauses
   * the timer, and flag 1 draws at every new second.
   */
  int mode,ss0,fp;
  final int MM=30;
  final int MMM=48;
  /**
   * Dot indices at half-hour boundaries, one slot for each of a day's 48 half hours; poslist holds
   * the matching labels.
   */
  int[] pos=new int[MMM]; //index
  int pos9;
  int count;
  /**
   * speed is the number of timer ticks per replay step; speedc counts them.
   */
  int speed,speedc,flag;
  void clear(){
    allDot.clear();
    toFLT.clear();
    toIndx.clear();
  }

  DataBank(WelmeLin xlabo,String file0){
    //AD2
    try{
      BufferedReader d=new BufferedReader(new FileReader("Aerodrome.txt"));
      String str;
      while((str=d.readLine())!=null)listAD2.add(new AD2(str));
      d.close();
      d=new BufferedReader(new FileReader("FIR_Boundary.txt"));
      while((str=d.readLine())!=null)listFIR.add(new FIR(str));
      d.close();
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.exit(0);
    }

    poslist=new Vector<String>();

    mode=1;
    ss0=-1;
    pos9=-1;
    count=0;
    speed=10;
    speedc=0;
    flag=-1;
    fr1=xlabo;//WelmeLin
    String file1,file2;
    try{ 
    int n=0;
    int pos_indx=0,oldsss=-1;
    short indx=0;
    String s,s2;
    int xxx;
    // The other two file names come from replacing "00_12" in the first.
    file1=file0.replaceAll("00_12","12_18");
    file2=file0.replaceAll("00_12","18_24");
    for(String file:new String[]{file0,file1,file2}){
      BufferedReader d=new BufferedReader(new FileReader(file));
      while((s=d.readLine())!=null){
        String[] core=s.split(",");
        // The flight key joins columns 1 and 5; column 0 begins with HH:MM:SS.
        s=core[1]+" "+core[5];
        s2=core[0].substring(0,8);

        String[] hhmmss=s2.split(":");
        // For example, "09:30:00" gives 9*3600+30*60 = 34200.
        int sss=Integer.parseInt(hhmmss[0])*3600+Integer.parseInt(hhmmss[1])*60+Integer.parseInt(hhmmss[2]);
        float[] xy=Coordinate.toXY(Float.parseFloat(core[2]),Float.parseFloat(core[3]));
        xxx=Integer.parseInt(core[4].trim());
        Short sh;
        if(toIndx.containsKey(s)==false ){
          sh=indx;
          toIndx.put(s,indx);
          toFLT.put(indx,s);//indx->flt
          indx++;

          if(fr1.isApt){//dep,dest
            String s5=core[1].trim();
            String s6=core[6].trim();
            String s7=core[7].trim();
            boolean b1=Util.isDomes(s6);
            boolean b2=Util.isDomes(s7);
            // From b1 (column 6) and b2 (column 7): both false gives 0, only b2 gives 1, only b1
            // gives 2, both true gives 3.
            int od=(!b1 && !b2)? 0: (!b1 && b2)? 1: (b1 && !b2)? 2: 3;
            deptdest.put(s5,s6+" "+s7+","+od);
          }
        }
        else{
          sh=toIndx.get(s);
        }

        allDot.add(new Dot(sh,sss,xy[0],xy[1]));
        // remember the first line of each half hour
        if(oldsss<sss  &&  sss%1800==0){
          // Requiring oldsss<sss keeps only the first of the many records in that second; 34200
          // fills the next pos slot, and "09:00" also sets pos9.
          oldsss=sss;
          if(s2.startsWith("09:00"))pos9=pos_indx;
          pos[pos_indx++]=n;
          poslist.add(" "+s2.substring(0,5));
        }
        n++;
      }
      d.close();
      // A file name containing "aptR" ends the load after the first file.
      if(file.indexOf("aptR")!=-1){
        break;
      }
    }//for dat
    } catch(Exception ex){
      ex.printStackTrace();
      System.exit(0);
    }


    // Daemon timer that calls run every 10 ms, starting at once.
    new Timer(true).scheduleAtFixedRate(this,0,10);
  }//DataBank

  /**
   * Unless paused, proceeds on every speed-th tick (speed 10 means every 100 ms). It then pushes
   * dots into inView until the timestamp changes, and draws at that change.
   */
  public synchronized void run(){
    if(flag==0)return;
    speedc++;
    if(speedc<speed)return;
    speedc=0;
    while(fp<allDot.size()){
      Dot p=allDot.get(fp);
      String flt=toFLT.get(p.indx);
      if(inView.containsKey(flt) ){  //スタック組み込み
        inView.get(flt).add(0,p);
      }
      else{
        ArrayList<Dot>b=new ArrayList<Dot>();
        b.add(0,p);
        inView.put(flt,b);
      }

      if(ss0!=p.sss){
        ss0=p.sss;
        count++;
        // Unless flag is 1, only every 20th new second is drawn; the dots in between are still
        // added to inView.
        if(flag != 1 && count!=20) {
	  fp++;
          continue;
        }
        count=0;
        stamp=Util.getTod(p.sss);
        fr1.ca1.drawTag(p.sss);
        fp++;
        return;
      }
      fp++;
    }

    // End of data: rewind and clear, so the replay starts over.
    fp=0;
    inView.clear();
  }//run

  /**
   * Steps once while the timer is not in flag 1 mode. Mode 2 and mode 3 redraw their static views;
   * otherwise the background is rebuilt and dots advance to the next new second, which is then
   * drawn.
   */
  public synchronized void oneshot(){
    if(flag==1)return;
    if(mode==2){
      fr1.ca1.drawAll();
      return;
    }
    if(mode==3){
      fr1.ca1.drawSolo(fr1.ca1.solop,fr1.lbNot);
      return;
    }

    fr1.ca1.paint0=true;
    while(fp<allDot.size()){
      Dot p=allDot.get(fp);
      String flt=toFLT.get(p.indx);
      if(inView.containsKey(flt) ){  //スタック組み込み
        inView.get(flt).add(0,p);
      }
      else{
        ArrayList<Dot>b=new ArrayList<Dot>();
        b.add(0,p);
        inView.put(flt,b);
      }

      if(ss0!=p.sss){
        ss0=p.sss;
        stamp=Util.getTod(p.sss);
        fr1.ca1.drawTag(p.sss);
        fp++;
        return;
      }
      fp++;
    }
  }//oneshot

}//class DataBank
