package com.valvatia.packaging.implementation;

import java.awt.Frame;

public class AppDialog2
{
    App app;
    
    public AppDialog2(Frame frame, String title, boolean modal)
    {
    }
}
