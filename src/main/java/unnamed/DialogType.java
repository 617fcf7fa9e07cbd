package unnamed;

/** Type of Chat dialog. **/
public enum DialogType {
  /** Multi-Choice Dialog Option. **/
  TYPE_MULTI_CHOICE, TYPE_NO_GROUPS
}
