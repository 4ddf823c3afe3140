/*
 * Names the browse categories PICTURE, MUSIC and VIDEO, plus NOSEARCH.
 */
package tcl.smart.share.browse;

enum TabId {
    PICTURE,
    MUSIC,
    VIDEO,
    NOSEARCH
};
