/*
 * Names the editor features that tool panels report through feature().
 */
package ly.img.android

/**
 * The editor features that a tool panel belongs to.
 */
enum class Feature {
    COMPOSITION
}
