package welmeLin;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Folders and the files DataBank opens as a day: a "00_12" part, or an "aptR" file read alone.
 */
class FFilter extends FileFilter{
  public boolean accept(File f){
    String s=f.getName();
    return f.isDirectory() || s.contains("00_12") || s.startsWith("aptR");
  }

  public String getDescription(){
    return "Track files (*00_12*, aptR*)";
  }
}
