/*
 * Declares AppComponent, a class with no members or behavior.
 */
package de.jaltara.pwa.core.di

class AppComponent {

}
