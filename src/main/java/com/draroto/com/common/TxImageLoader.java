package com.draroto.com.common;

//头像加载
public class TxImageLoader extends AsyncImageLoader {
}
