/*
 * Holds one Observable per numeric provider type and routes listener registration, removal and
 * notification to it by that type. One shared instance is created on the first getInstance call,
 * and its constructor reads the app config and the feature checker only then, so whether types 5
 * and 7 exist stays fixed for the process. Types 0 to 4 and 6 always have a provider. An unknown
 * type resolves to null, which add and remove log as an error and the notify methods silently
 * ignore. Observers run on the thread that calls a notify method.
 */
package app.notify;

import android.content.Context;
import android.os.Handler;

import app.common.Feature;
import app.common.FeatureChecker;
import com.example.app.AppConfigHolder;
import log.Logger2;

import java.util.Observable;
import java.util.Observer;

/**
 * 信息发布管理器，管理信息提供者的实例，采用单例设计
 */
public class ProviderManager2 {
	private static final String TAG = ProviderManager2.class.getSimpleName();

	private static ProviderManager2 instance;
	// 系统提醒
	private Provider sysProvider = new Provider();

	// 好友请求通知提醒
	private Provider userProvider = new Provider();

	// 消息提醒,用于消息未读取的数量
	private Provider chatProvider = new Provider();

	// 群组通知
	private Provider groupProvider = new Provider();

	private Provider extraProvider;

	// 文件提醒
	private Provider fileProvider = new Provider();
	private Provider cloudProvider; //个人网盘中的文件提醒

	private Provider defaultProvider;
	private ProviderManager2() {
		// Type 5 gets a provider only when the configured extra mode equals 1; otherwise
		// providerOf(5) returns null.
		if (AppConfigHolder.getInstance().getConfig().getExtraMode() == 1){
			extraProvider = new Provider();
		}
		// Type 7 gets a provider only when the PRIVATE_CLOUD feature is supported.
		if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)){
			cloudProvider  = new Provider();
		}
		defaultProvider = new Provider();
	}

	public static ProviderManager2 getInstance() {
		//双重校验 lock
		if (instance == null) {
			// The second null check inside the lock stops a thread that waited on the lock from
			// creating another instance after the first thread has already set one.
			synchronized (ProviderManager2.class) {
				if (instance == null) {
					instance = new ProviderManager2();
				}
			}
		}
		return instance;
	}

	// 按类型取信息提供者，未知类型或未创建时返回null
	private Provider providerOf(int providerType) {
		Provider targetProvider = null;
		// The numbers do not follow field order: 3 selects fileProvider and 4 selects
		// groupProvider, so callers must use these exact values.
		if (providerType == 0) {
			targetProvider = sysProvider;
		} else if (providerType == 1) {
			targetProvider = userProvider;
		} else if (providerType == 2) {
			targetProvider = chatProvider;
		} else if (providerType == 3) {
			targetProvider = fileProvider;
		} else if (providerType == 4) {
			targetProvider = groupProvider;
		} else if (providerType == 5){
			targetProvider = extraProvider;
		} else if (providerType == 6){
			targetProvider = defaultProvider;
		} else if (providerType == 7){
			targetProvider = cloudProvider;
		}

		return targetProvider;
	}
	
	//在函数内加锁
	public synchronized void init(Context context, Handler handler) {

		return;
	}

	/**
	 * 添加信息提供者新消息的观察者
	 * 
	 * @param providerType
	 *            指定的信息提供者类型，值可为sysProvider、userProvider等
	 * @param observer
	 *            观察者
	 */

	public void addListener(int providerType, Observer observer) {
		Provider targetProvider = providerOf(providerType);
		if (targetProvider != null) {
			// Observable ignores an observer that is already registered, so adding it twice leaves
			// the logged count unchanged, and one removal detaches it.
			targetProvider.addObserver(observer);
			Logger2.debug(TAG, "\u4fe1\u606f\u63d0\u4f9b\u8005\u7c7b\u578b:" + providerType + ",\u5df2\u6dfb\u52a0\u89c2\u5bdf\u8005\uff0c\u5f53\u524d\u89c2\u5bdf\u8005\u6570\u91cf\uff1a" + targetProvider.countObservers());
		} else {
			Logger2.error(TAG, "\u6ca1\u6709\u8fd9\u4e2a\u7c7b\u578b\u7684\u4fe1\u606f\u63d0\u4f9b\u8005:" + providerType);
		}
	}

	/**
	 * 清除所有观察者
	 */
	public void clearListeners() {
		// Only extraProvider and cloudProvider can be null here; the other guards never fail
		// because those fields are always assigned.
		if (this.sysProvider != null) {
			this.sysProvider.deleteObservers();
		}
		if (this.userProvider != null) {
			this.userProvider.deleteObservers();
		}
		if (this.chatProvider != null) {
			this.chatProvider.deleteObservers();
		}
		if (this.fileProvider != null) {
			this.fileProvider.deleteObservers();
		}
		if (this.groupProvider != null) {
			this.groupProvider.deleteObservers();
		}
		if (this.extraProvider != null) {
			this.extraProvider.deleteObservers();
		}
		if (this.cloudProvider != null){
			this.cloudProvider.deleteObservers();
		}
		if (this.defaultProvider != null){
			this.defaultProvider.deleteObservers();
		}
	}

	/**
	 * 移除信息提供者新消息的观察者
	 * 
	 * @param providerType
	 *            指定的信息提供者类型，值可为sysProvider、userProvider等
	 * @param observer
	 *            观察者
	 */
	public void removeListener(int providerType, Observer observer) {
		Provider targetProvider = providerOf(providerType);
		if (targetProvider != null) {
			// Removing an observer that was never added does nothing, and the logged count stays
			// the same.
			targetProvider.deleteObserver(observer);
			Logger2.debug(TAG, "\u4fe1\u606f\u63d0\u4f9b\u8005\u7c7b\u578b:" + providerType + ",\u5df2\u5220\u9664\u89c2\u5bdf\u8005\uff0c\u5f53\u524d\u5269\u4f59\u89c2\u5bdf\u8005\u6570\u91cf\uff1a" + targetProvider.countObservers());
		} else {
			Logger2.error(TAG, "\u6ca1\u6709\u8fd9\u4e2a\u7c7b\u578b\u7684\u4fe1\u606f\u63d0\u4f9b\u8005:" + providerType);
		}
	}
	/**
	 * 通知指定信息提供者的观察者
	 *
	 * @param providerType
	 *            指定的信息提供者类型，值可为sysProvider、userProvider等
	 * @param msgCount
	 * 			传递的数据，为null时不传数据
	 */
	public void notifyProviderWith(int providerType,Object msgCount) {
		Provider targetProvider = providerOf(providerType);
		if (null != targetProvider){
			// With msgCount null, fire is used, and observers still get null as their argument
			// because the no-argument notifyObservers passes null.
			if (null == msgCount){
				targetProvider.fire();
			}else {
				targetProvider.fireWith(msgCount);
			}
		}
 	}
	/**
	 * 通知指定信息提供者的观察者，不传数据
	 * 
	 * @param providerType
	 *            指定的信息提供者类型，值可为sysProvider、userProvider等
	 */
	public void notifyProvider(int providerType) {
		Provider targetProvider = providerOf(providerType);
		if (null != targetProvider){
			targetProvider.fire();
		}
 	}


	public synchronized void release(Context context) {


	}


	/**
	 * 信息提供者，实现了观察者模式
	 * 
	 */
	private static class Provider extends Observable {
		/**
		 * setChanged is protected in Observable, so this subclass exposes it through fire and
		 * fireWith. Without it, notifyObservers would reach no one.
		 */
		public void fire() {
			setChanged();
			notifyObservers();
		}


		public void fireWith( Object msgCount) {
			setChanged();
			notifyObservers(msgCount);
		}
	
	}

}
