package app.protection;

/**
 * Constant names are used as JSON keys by ProtectionData, so renaming one changes the stored
 * format.
 */
enum ProtectionKey {
   PROT_DATA01,
   PROT_DATA02,
   PROT_DATA03,
   PROT_DATA04,
   PROT_DATA05,
   PROT_DATA06;
}
