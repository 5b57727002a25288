// Stand-in for Qt's loader of the C++ program, which no registry serves.
package org.qtproject.qt5.android.bindings;

public class QtActivity extends android.app.Activity
{
}
