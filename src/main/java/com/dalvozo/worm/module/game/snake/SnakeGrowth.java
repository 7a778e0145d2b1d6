/*
 * Per-snake counters for growth and boosting. tryGrow and trySpend advance counter against
 * costFor(score), which is 6 per 250-point band. tick runs the boost cycle while mode equals
 * boostMode. level is paired with a hash token, and each method that changes level recomputes it.
 * getVerifiedLevel returns level only while a freshly computed token still matches the stored one,
 * and returns 0 otherwise.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.util.Md5Utils;

public class SnakeGrowth
{
    public int counter=0;

    public boolean active=true;
    public boolean done =false;

    // 增长度
    private int level = 0;


    private String checkToken = "";
    public boolean frozen = false;
    public int points=0;

	private int tickCounter = 0;

	public int cooldown = 0;
	public int mode = 1;

	private int boostMode = 2;
	public SnakeGrowth()
	{
        activeCheck();
	}
    private String currentToken()
    {
        String res=level / 3 + "a123";
        res = Md5Utils.md5(res);
		if (res == null)
			res = "";
        return res;
	}


	private void activeCheck()
    {
        checkToken = currentToken();
	}


	public void advanceLevel() {
		level++;
		activeCheck();
	}

	public void reset(){
		active = false;
		points=0;
		counter = 0;
		tickCounter=0;
		resetLevel();
	}

	/**
	 * One step per call; for example, at score 300 costFor gives 12, so every 12th call returns
	 * true. At 5000 or more it never returns true but still counts.
	 */
	public boolean tryGrow(int score)
	{
		counter++; // 增长计数 ++
		if (score >= 5000) {
			return false;
		}
		int required = costFor(score);
		if (counter >= required) {
			counter = 0; // 增长计数 = 0
			return true;
		}
		return false;
	}

	public boolean trySpend(int score) {
		// Each call adds 3 and succeeds once counter reaches the cost, keeping the remainder; at
		// score 300 the fourth call succeeds.
		counter += 3; // 消耗计数 +3
		if(score >= 5000) {
			return false;
		}
		int required = costFor(score);
		if(counter < required) {
			return false;
		}
		counter -= required;
		return true;
	}

	public int costFor(int score){
		int stage = (score / 250) + 1;
		return stage * 6; // 6,12,...
	}

	public int getLevel(){
		return level;
	}


	public int getVerifiedLevel()
	{
		String str=currentToken();
        if (str.equals(checkToken))
		{
			return level;
		}
		return 0;
	}


	public void resetLevel() {
		level = 0;
		activeCheck();
	}
	public void resetMode(){
		mode = 1;
	}


	public void updateMode(int length)
	{
		if (length > 5){
			mode = boostMode;
		}
	}


	/**
	 * Acts only in boost mode and only once every startLength + 1 calls. It returns 2 while
	 * counter drains, and 1 when it reloads counter from costFor(length - 1) for length > 5.
	 * Otherwise it leaves boost mode and returns 0.
	 */
	public int tick(int length)
	{
		if(cooldown>0) cooldown--;
		if(mode != boostMode){
			return 0;
		}
		tickCounter++;
		if(tickCounter <= SnakeConfig.startLength){
			return 0;
		}
		tickCounter=0;
		if (counter != 0) {
			counter--;
			return 2;
		}


		// 判断长度是否大于 5
		if (length > 5) {

			// 更新计数器
			counter = costFor(length - 1);
			return 1;
		}

		// 否则就直接取消加速状态。
		resetMode();
		return 0;
	}

}
