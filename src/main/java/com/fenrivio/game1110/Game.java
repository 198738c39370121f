/*
 * Serves as the entry activity: createStartScene initializes GameConfig, loads global resources,
 * then returns the SplashScreen scene.
 */
package com.fenrivio.game1110;

import game.engine.GameActivity;

public class Game extends GameActivity {

	public final game.engine.Scene createStartScene() {
        // 初始化游戏全局设置
        GameConfig.init();
        // 加载游戏全局资源
        ResourceManager.getInstance().load();
        
        // 进入logo界面
        return new SplashScreen();
	}
    
}
