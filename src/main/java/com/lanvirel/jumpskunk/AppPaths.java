/*
 * Static helpers for the game. They turn date strings, left-padded to 14 digits, into YY/MM/DD
 * path segments and readable stage titles, and build stage, friend and challenge paths under a
 * shared root. They also read and write delimited text files, upload bitmap resources as OpenGL
 * textures, fill native-order float buffers and make weighted random picks. Most text methods
 * write into one shared StringBuilder and return a copy of it, so their calls must not interleave
 * across threads. Relative paths resolve against basePath, which must be assigned before any read
 * or write that uses it.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

final class AppPaths {
  private static String ampm;
  /**
   * Root directory that the relative read, write and existence helpers put in front of their
   * paths.
   */
  static String basePath;
  /**
   * Index 0 is empty, so a parsed month number from 1 to 12 indexes its name directly.
   */
  private static final String[] monthNames = {
      "", "Jan", "Feb", "Mar", "Apr", "May", "Jun",
      "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
  };
  private static int month;
  private static String monthName;
  /**
   * Holds the last draw made by the weighted pickers and keeps that value after they return.
   */
  static int pickedValue;

  private static int totalWeight;
  private static int index;
  /**
   * Receives each line read by the file readers, which all share it just as they share builder.
   */
  private static String lastLine = "pm";
  private static int writeIndex;
  /**
   * One flag per character texture id from 0 to 3; loadTextures clears all four, so
   * loadCharacterTexture uploads again after each full texture load.
   */
  static boolean texturesLoaded[] = new boolean[4];

  /**
   * Shared scratch buffer for the date formatters, path builders and text readers; each result is
   * copied out with toString before the next call resets it.
   */
  private static StringBuilder builder = new StringBuilder();

  /**
   * Characters 2 and 3 of a padded date, so "24031512304500" gives "03".
   */
  static final String getMonth(String dateStr) {
    return dateStr.substring(2, 4);
  }

  static final String getDay(String dateStr) {
    return dateStr.substring(4, 6);
  }

  /**
   * Left-pads to 14 characters so a short date keeps its digits at the right end. For example, the
   * 13-character "4031512304500" becomes "04031512304500" and yields "04/03". Strings of 14 or
   * more characters pass through unchanged.
   */
  static final String formatYearMonth(String dateStr) {
    final int length = dateStr.length();
    if(length < 14) {
      final int delta = 14 - length;
      for(int i = 0; i < delta; ++i) {
        dateStr = "0" + dateStr;
      }
    }
    builder.setLength(0);
    builder.append(getYear(dateStr));
    builder.append("/");
    builder.append(getMonth(dateStr));
    return builder.toString();
  }

  /**
   * Uses the same padding as formatYearMonth, so "24031512304500" becomes "24/03/15".
   */
  static final String formatDate(String dateStr) {
    final int length = dateStr.length();
    if(length < 14) {
      final int delta = 14 - length;
      for(int i = 0; i < delta; ++i) {
        dateStr = "0" + dateStr;
      }
    }
    builder.setLength(0);
    builder.append(getYear(dateStr));
    builder.append("/");
    builder.append(getMonth(dateStr));
    builder.append("/");
    builder.append(getDay(dateStr));
    return builder.toString();
  }

  /**
   * Appends without clearing builder, so callers reset it and write their prefix first;
   * getFriendStagePath and getChallengeDir rely on this to place the date in the middle of a path.
   */
  static final void appendDate(String dateStr) {
    final int length = dateStr.length();
    if(length < 14) {
      final int delta = 14 - length;
      for(int i = 0; i < delta; ++i) {
        dateStr = "0" + dateStr;
      }
    }
    builder.append(getYear(dateStr));
    builder.append("/");
    builder.append(getMonth(dateStr));
    builder.append("/");
    builder.append(getDay(dateStr));
  }

  static final String getYear(String dateStr) {
    return dateStr.substring(0, 2);
  }

  /**
   * Uploads a character sprite once per loadTextures cycle: texChar 0, 1 and 2 map to texture
   * names 5, 7 and 6. The flag is set afterwards, so repeat calls return at once.
   */
  static final void loadCharacterTexture(GL10 gl, Context context, int[] textures, int texChar) {
    if(!texturesLoaded[texChar]) {
      if(texChar == 1) {
        loadTexture(context, gl, R.drawable.char_skunk, textures[7], GL10.GL_NEAREST, GL10.GL_LINEAR);
      }else if(texChar == 2){
        loadTexture(context, gl, R.drawable.char_skunk_g, textures[6], GL10.GL_NEAREST, GL10.GL_LINEAR);
      }else if(texChar == 0){
        loadTexture(context, gl, R.drawable.char_skunk_poss, textures[5], GL10.GL_NEAREST, GL10.GL_LINEAR);
      }
      texturesLoaded[texChar] = true;
    }
  }

  /**
   * Generates eight texture names and fills slots 0 to 3 here, while slots 5 to 7 are filled on
   * demand by loadCharacterTexture. Must run on the thread that owns the GL context.
   */
  static final void loadTextures(GL10 gl, Context context, int[] textures) {
    gl.glGenTextures(8, textures, 0);
    loadTexture(context, gl, R.drawable.tex_track, textures[0], GL10.GL_NEAREST, GL10.GL_NEAREST);
    loadTexture(context, gl, R.drawable.title, textures[1], GL10.GL_LINEAR, GL10.GL_LINEAR);
    loadTexture(context, gl, R.drawable.tex_markers, textures[2], GL10.GL_LINEAR, GL10.GL_LINEAR);
    loadTexture(context, gl, R.drawable.tex_goal, textures[3], GL10.GL_NEAREST, GL10.GL_NEAREST);
    texturesLoaded[0] = false;
    texturesLoaded[1] = false;
    texturesLoaded[2] = false;
    texturesLoaded[3] = false;
  }

  /**
   * On API 26 and above this creates the folder named by destination minus its last 20 characters,
   * then moves the file atomically; an IOException is printed and reported as false.
   */
  static final boolean moveFile(String source, String destination) {
    if(Build.VERSION.SDK_INT >= 26) {
      try{
        java.nio.file.Files.createDirectories(java.nio.file.Paths.get(destination.substring(0, destination.length() -20)));
        java.nio.file.Files.move(java.nio.file.Paths.get(source), java.nio.file.Paths.get(destination), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
      }catch(IOException ex) {
        ex.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Decodes the raw resource and closes the stream even if decoding throws, then binds texture
   * name resId and uploads mip level 0. The filter argument sets the magnification filter and
   * mag_filter sets the minification filter.
   */
  private final static void loadTexture(Context context, GL10 gl, int resource, int resId, int filter, int mag_filter) {
    Bitmap bitmap;
    final InputStream inputStream = context.getResources().openRawResource(resource);
    try {
      bitmap = BitmapFactory.decodeStream(inputStream);
    } finally {
      try{
        inputStream.close();
      }catch(IOException ignore) {
      }
    }
    gl.glBindTexture(GL10.GL_TEXTURE_2D, resId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mag_filter);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
  }

  /**
   * Overwrites file with each string followed by a comma, so {"a","b"} becomes "a,b,".
   * readSplitFile with "," reads this back as ["a","b"] because split drops trailing empty
   * strings. Errors are logged, not thrown.
   */
  static final void writeArrayToFile(String file, String[] scores) {
    try(FileOutputStream fos = new FileOutputStream(new File(file))){
      for(writeIndex = 0; writeIndex < scores.length; ++writeIndex) {
        fos.write(scores[writeIndex].getBytes());
        fos.write(',');
      }
      fos.close();
    }catch(Exception ex) {
      Log.e("FIO Array2File", "could not write friends.txt to " + file + "' " + ex);
    }
  }

  /**
   * Writes the same format as writeArrayToFile, but creates thePath first; thePath is used as
   * given and is not joined to basePath.
   */
  static final void writeArrayToDirFile(String[] scores, String fileName, String thePath) {
    final File path = new File(thePath);
    path.mkdirs();
    try(FileOutputStream fos = new FileOutputStream(new File(path, fileName))){
      for(writeIndex = 0; writeIndex < scores.length; ++writeIndex) {
        fos.write(scores[writeIndex].getBytes());
        fos.write(',');
      }
      fos.close();
    }catch(Exception ex) {
      Log.e("|FileIO| String2File" + basePath, "could not write to " + fileName + " in " + thePath);
    }

  }

  /**
   * bytes is the size of one element, 4 for a float. Native byte order in direct storage is what
   * GL pointer calls read, and position(0) starts the reader at the first value.
   */
  public static final FloatBuffer createFloatBuffer(float[] data, int bytes) {
    final FloatBuffer newBuffer = ByteBuffer.allocateDirect(data.length * bytes).
        order(ByteOrder.nativeOrder()).
        asFloatBuffer();
    newBuffer.put(data).position(0);
    return newBuffer;
  }

  /**
   * Copies only the first capacity values, so data must hold at least that many or put throws.
   */
  public static final FloatBuffer createPartialFloatBuffer(float[] data, int bytes, int capacity) {
    final FloatBuffer newBuffer = ByteBuffer.allocateDirect(capacity * bytes).
        order(ByteOrder.nativeOrder()).
        asFloatBuffer();
    newBuffer.put(data, 0, capacity).position(0);
    return newBuffer;
  }

  /**
   * Lines are joined with no separator, so a value broken across a line end merges into one, and
   * delimiter is a regular expression. Any failure is logged and returns null, including an empty
   * asset, whose single empty item fails parseFloat.
   */
  public static float[] loadFloatsFromAsset(Context context, String path, String delimiter) {
    try{
      final InputStream is = context.getAssets().open(path);
      final InputStreamReader isr = new InputStreamReader(is);
      final BufferedReader bufferedReader = new BufferedReader(isr);
      builder.setLength(0);
      String line;
      try{
        while((line = bufferedReader.readLine()) != null) {
          builder.append(line);
        }
      }catch(IOException ex) {
        Log.e("|FileIO| loadFloatsFromAsset()", "Could Not Process Strings for " + path, ex);
        bufferedReader.close();
        return null;
      }
      bufferedReader.close();
      final String[] items = builder.toString().trim().split(delimiter);
      float[] floats = new float[items.length];
      for(int i = 0; i < items.length; ++i) {
        floats[i] = Float.parseFloat(items[i]);
      }
      return floats;
    }catch(Exception ex) {
      Log.e("|FileIO| loadFloatsFromAsset()", "*************Could not load " + path + "******************", ex);
    }
    return null;
  }

  /**
   * Reads basePath + "/" + prefix + date, with nothing between prefix and date. A missing file is
   * ignored and leaves "", which splits into one empty string.
   */
  static final String[] readSplitFile(String filePathNoDateDelimiters, String date, String delimiter) {
    builder.setLength(0);
    try(BufferedReader in = new BufferedReader(new FileReader(basePath + "/"  + filePathNoDateDelimiters + date))){
      while((lastLine = in.readLine()) != null) {
        builder.append(lastLine);
      }
    }catch(IOException ex) {
    }
    return builder.toString().trim().split(delimiter);
  }

  /**
   * Adds a newline after each line so "\n" can serve as the delimiter; trim removes the last one.
   */
  static final String[] readSplitFileAt(String filePath, String delimiter) {
    builder.setLength(0);
    try(BufferedReader in = new BufferedReader(new FileReader(filePath))){
      while((lastLine = in.readLine()) != null) {
        builder.append(lastLine).append("\n");
      }
    }catch(IOException ex) {
    }
    return builder.toString().trim().split(delimiter);
  }

  /**
   * Reads basePath/prefix/date with its lines joined end to end; a missing file gives "".
   */
  static final String readFileText(String filePathNoDateDelimiters, String date) {
    final String fullPath = basePath + "/" + filePathNoDateDelimiters + "/" + date;
    builder.setLength(0);
    try (BufferedReader in = new BufferedReader(new FileReader(fullPath))) {
      while ((lastLine = in.readLine()) != null) {
        builder.append(lastLine);
      }
    }catch (IOException ignored) {
    }
    return builder.toString();
  }

  /**
   * Keeps line breaks and returns null when the file can't be opened or read, so callers can tell
   * a missing file from an empty one.
   */
  static final String readFileTextLines(String filePathNoDateDelimiters, String date) {
    final String fullPath = basePath + "/" + filePathNoDateDelimiters + "/" + date;
    builder.setLength(0);
    try (BufferedReader in = new BufferedReader(new FileReader(fullPath))) {
      while ((lastLine = in.readLine()) != null) {
        builder.append(lastLine).append("\n");
      }
    }catch (IOException ignored) {
      return null;
    }
    return builder.toString();
  }

  /**
   * Takes a full path, joins lines without separators and returns null on failure.
   */
  static final String readFileContent(String filePath) {
    builder.setLength(0);
    try (BufferedReader in = new BufferedReader(new FileReader(filePath))) {
      while ((lastLine = in.readLine()) != null) {
        builder.append(lastLine);
      }
    } catch (IOException ignored) {
      return null;
    }
    return builder.toString();
  }

  /**
   * For the name "24031512304500" this gives datePath/stage/24/03/15/24031512304500.txt.
   */
  static final String getStagePath(String datePath, String theFileName) {
    return datePath + "/stage/" + formatDate(theFileName) + "/" + theFileName + ".txt";
  }

  static final String getChallengePath(String datePath, String theFileName) {
    return datePath + "/stage/chal/" + formatDate(theFileName) + "/" + theFileName + ".txt";
  }

  /**
   * Built directly in builder with appendDate, because formatDate would reset builder partway
   * through; gives datePath/stage/24/03/15/f/24031512304500.txt.
   */
  static final String getFriendStagePath(String datePath, String theFileName) {
    builder.setLength(0);
    builder.append(datePath);
    builder.append("/stage/");
    AppPaths.appendDate(theFileName);
    builder.append("/f/");
    builder.append(theFileName);
    builder.append(".txt");
    return builder.toString();
  }

  static final String getFriendStageDir(String datePath, String theFileName) {
    return datePath + "/stage/" + formatDate(theFileName) + "/f/";
  }

  /**
   * Returns a path relative to the root, such as "stage/chal/24/03/15/", which suits
   * writeStringToDir because it resolves paths under basePath.
   */
  static final String getChallengeDir(String theFileName) {
    builder.setLength(0);
    builder.append("stage/chal/");
    AppPaths.appendDate(theFileName);
    builder.append("/");
    return builder.toString();
  }

  // tableValues holds pairs of value and weight
  static final int pickWeightedValue(Random rnd, int[] tableValues) {
    // The first pass sums the weights at odd indices; in an odd-length array the last entry is
    // never read.
    for (totalWeight = 0, index = 0; index < tableValues.length - 1; index += 2) {
      totalWeight += tableValues[index + 1];
    }
    // nextInt throws unless the total is positive. Example {5,1,9,3}: the total is 4, a draw of 0
    // returns 5 and a draw from 1 to 3 returns 9.
    pickedValue = rnd.nextInt(totalWeight);
    // The second pass returns the first value whose running weight sum exceeds the draw, so a zero
    // weight is never picked.
    for (totalWeight = 0, index = 0; index < tableValues.length - 1; index += 2) {
      totalWeight += (tableValues[index + 1]);
      if (pickedValue < totalWeight) {
        return tableValues[index];
      }
    }
    return 0;
  }

  /**
   * Uses the same scheme on the first weightValuesLen entries but returns a position: for {2,0,3},
   * a draw of 0 or 1 gives 0, a draw from 2 to 4 gives 2, and 1 is never returned.
   */
  static final int pickWeightedIndex(Random rnd, int[] weightValues, int weightValuesLen) {
    for (totalWeight = 0, index = 0; index < weightValuesLen; ++index) {
      totalWeight += weightValues[index];
    }
    pickedValue = rnd.nextInt(totalWeight);
    for (totalWeight = 0, index = 0; index < weightValuesLen; ++index) {
      totalWeight += (weightValues[index]);
      if (pickedValue < totalWeight) {
        return index;
      }
    }
    return 0;
  }

  /**
   * Only offset 1 looks for a friend stage file under basePath/stage/YY/MM/DD/f/; every other
   * offset clears the formatter's second and summary. Returns true only when that file exists and
   * friend is set, and the summary is formatted whenever the file exists.
   */
  static final boolean checkAndLoadStage(boolean friend, boolean firstLoad, String stage, int offset, Context context) {
    if(offset == 1) {
      if(firstLoad) {
        AppState.ScoreFormatter.second = null;
        AppState.ScoreFormatter.summary = null;
      }
      if(fileExists(basePath + "/stage/" + AppPaths.formatDate(stage) + "/f/", stage + ".txt")) {
        AppState.ScoreFormatter.formatSummary(AppState.ScoreFormatter.readFileText(stage), context);
        if(friend) {
          return true;
        }
      }else{
        AppState.ScoreFormatter.second = null;
        AppState.ScoreFormatter.summary = null;
      }
    }else{
      AppState.ScoreFormatter.second = null;
      AppState.ScoreFormatter.summary = null;
    }
    return false;
  }

  /**
   * Overwrites file with the whole string; failures are logged, not thrown.
   */
  static final void writeStringToFile(String file, String scores) {
    Log.e("|FileIO| String2File()", "writing to:" + file);
    try(FileOutputStream fos = new FileOutputStream(new File(file))){
      fos.write(scores.getBytes());
      fos.close();
    }catch(Exception ex) {
      Log.e("|FileIO| String2File", "could not write friends.txt to " + file);
    }
  }

  /**
   * thePath is resolved under basePath and created if missing.
   */
  static final void writeStringToDir(String scores, String fileName, String thePath) {
    final File path = new File(basePath, thePath);
    path.mkdirs();
    try(FileOutputStream fos = new FileOutputStream(new File(path, fileName))){
      fos.write(scores.getBytes());
      fos.close();
    }catch(Exception ex) {
      Log.e("|FileIO| String2File" + basePath, "could not write to " + fileName + " in " + thePath);
    }

  }

  /**
   * Dates shorter than 13 characters come back unchanged; longer ones pass through padWithZeros
   * with length 16 and are read as YYMMDDhhmmss. For the padded date "2403151530450000", month 03
   * gives "Mar" and hour 15 becomes 3 pm, so the title is "Mar 15 2024 3:30:45 pm", or "Mar 15 '24
   * 3:30:45 pm" when year is false.
   */
  static final String formatStageTitle(String date, boolean year) {
    builder.setLength(0);
    if(date.length() >= 13) {
      // Reset on every call because ampm is a static field that the pm branch changes.
      ampm = "am";
      date = GameEnums.padWithZeros(date, 16);
      month = Integer.parseInt(date.substring(2, 4));
      // A month above 12 prints as its number, and month 0 maps to the empty first entry.
      if(month < 13) {
        monthName = monthNames[month];
      }else{
        monthName = String.valueOf(month);
      }
      // A run of seven zeros marks a stage with no time of day, which gets a daily-stage title.
      if (date.contains("0000000")) {
        if (year) {
          builder.append(monthName).append(" ").append(date.substring(4, 6)).append(" 20").append(date.substring(0, 2)).append(" Daily Stage");
        }else{
          builder.append(monthName).append(" ").append(date.substring(4, 6)).append(" '").append(date.substring(0, 2)).append(" Daily Stage");
        }
      }else{
        int displayHours = Integer.parseInt(date.substring(6, 8));
        // Converts to a 12-hour clock: hour 0 becomes 12 am, 12 stays 12 pm, and hours 13 to 23
        // drop by 12 and take pm.
        if (displayHours >= 12) {
          if (displayHours > 12) {
            displayHours -= 12;
          }
          ampm = "pm";
        }else if (displayHours == 0) {
          displayHours = 12;
        }
        if(year) {
          builder.append(monthName).append(" ").append(date.substring(4, 6)).append(" 20").append(date.substring(0, 2)).append(" ").append(displayHours).append(":").append(date.substring(8, 10)).append(":").append(date.substring(10, 12)).append(" ").append(ampm);
        }else{
          builder.append(monthName).append(" ").append(date.substring(4, 6)).append(" '").append(date.substring(0, 2)).append(" ").append(displayHours).append(":").append(date.substring(8, 10)).append(":").append(date.substring(10, 12)).append(" ").append(ampm);
        }
      }
    }else{
      builder.append(date);
    }
    return builder.toString();
  }

  /**
   * Empties dir but keeps it. dir must be an existing directory, because listFiles returns null
   * otherwise and the loop then throws.
   */
  static void deleteContents(File dir) {
    for(File file : dir.listFiles()) {
      if(file.isDirectory()) {
        deleteRecursively(file); // delete subdirectory
      }else{
        file.delete();
      }
    }
  }

  /**
   * Removes the children first because File.delete only removes empty directories, then removes
   * dir itself; failed deletes go unreported.
   */
  static void deleteRecursively(File dir) {
    for(File file : dir.listFiles()) {
      if(file.isDirectory()) {
        deleteRecursively(file); // delete subdirectory
      }else{
        file.delete();
      }
    }
    dir.delete();
  }

  /**
   * Result lies in [min, max) because nextFloat returns values in [0, 1).
   */
  static final float randomFloat(Random random, float min, float max) {
    return min + random.nextFloat() * (max - min);
  }

  /**
   * True for a directory of that name as well as a file.
   */
  static final boolean fileExists(String theDirectory, String theFileName) {
    final File dir = new File(theDirectory, theFileName);
    return dir.exists();
  }
}
