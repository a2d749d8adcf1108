package Obnedor;

import java.util.Vector;

/**
 * The "EntryInfo" class is a "container" for info about an entry.
 */
public final class EntryInfo
{
  public static Vector pending = new Vector();

  public static Vector completed = new Vector();

  public static long totalSize, lastId, lastTime;

  public static Vector queue = new Vector();

  public static Vector history = new Vector();

  /** Entry key. */
  private long key;

  /** Major and minor version numbers. */
  private int major, minor;

  /** Flags of the entry. */
  private byte flags;

  /** Mode of the entry. */
  private byte mode;

  /** Kind of the entry. */
  private byte kind;

  /** A count belonging to the entry. */
  private int count; 

  /** Name of the entry. */
  private String name;
  
  /** Path and label of the entry. */
  private String path, label;

  /** Aliases of the entry. */
  private String[] aliases;


  /**
   * Sole constructor of the EntryInfo, that builds the entryinfo data out of the input parameters.
   */
  public EntryInfo(long key, int major, int minor, byte kind, byte flags, byte mode, int count, String name, String path, String label, String[] aliases)
  {
    this.key = key;
    this.major = major;
    this.minor = minor;
    this.kind = kind;
    this.flags = flags;
    this.mode = mode;
    this.count = count;
    this.name = name;
    this.path = path;
    this.label = label;
    this.aliases = aliases;
  }

  /*
  *********************************
  *   CLASS GETTERS/SETTERS       *
  *                               *
  **********************************
  */
  // Getters.
  public final long getKey(){return key;}
  public final int getMajor(){return major;}
  public final int getMinor(){return minor;}
  public final byte getKind(){return kind;}
  public final byte getFlags(){return flags;}
  public final byte getMode(){return mode;}
  public final int getCount(){return count;}
  public final String getName(){return name;}
  public final String getPath(){return path;}
  public final String getLabel(){return label;}
  public final String[] getAliases(){return aliases;}
}
