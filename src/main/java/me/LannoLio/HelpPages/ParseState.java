/*
 * Which kind of [[ ]] block the config parser is reading.
 */
package me.LannoLio.HelpPages;

enum ParseState {

    Comment,
    Messages,
    Group,
    Page
}
