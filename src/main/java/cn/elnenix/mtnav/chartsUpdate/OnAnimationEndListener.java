/*
 * Package-private callback interface with one no-argument method, onAnimationEnd.
 */
package cn.elnenix.mtnav.chartsUpdate;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
