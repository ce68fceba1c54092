package com.dratator.dratator;

public class Const { public static class ServerUrl { public static String Base_url = "http://api.example:8110"; } }
