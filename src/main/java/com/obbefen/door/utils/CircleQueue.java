/*
 * A fixed-size ring buffer of strings that keeps the most recent entries: insert drops the oldest
 * entry when the buffer is full, and getAllElements copies the entries out from oldest to newest.
 * head and tail wrap modulo len, and one slot always stays empty so that a full queue and an empty
 * one can be told apart. As a result, the queue holds at most len - 1 entries.
 */
package com.obbefen.door.utils;

import java.util.ArrayList;

public class CircleQueue {
	private String[] q = null;//暂时用数组存放，也可以用链表存放
	private int head = 0;
	private int tail = 0;
	private int len = 0;
	
	public CircleQueue(int len){
		this.len = len;
		q = new String[len];
	}
	
	/**
	 * 取得当前阻塞队列中所有元素
	 * @return
	 */
	public ArrayList<String> getAllElements(){
		if(this.isNull()){
			// An empty queue yields null rather than an empty list.
			return null;
		}
		// Number of stored entries; adding len keeps the value non-negative after wrapping. For
		// example, len 5, head 3 and tail 1 give (1 - 3 + 5) % 5 = 2.
		int length = (this.tail - this.head + len) % len;
		ArrayList<String> arrayList = new ArrayList<String>();
		
		int index = this.head;
		for(int i=0;i<length;i++){
			arrayList.add(q[index]);
			
			index = (++index)%len;
		}
		
		return arrayList;
		
	}
	
	/**
	 * 插入
	 * @param src
	 * @return
	 */
	public String insert( String src ){
		//判断循环队列是否已满
		if( isFull() ){
			System.out.println("circle queue is full, so discard the head one.");
			this.pop();
		}
		
		q[tail] = src;
		tail = (tail+1)%len;
		
		return src;
	}
	
	/**
	 * 出队列
	 * @return
	 */
	private String pop(){
		if( isNull() ){
			System.out.println("circle queue is Null");
			return null;
		}
		String str = q[head];
		head = (head+1)%len;
		
		return str;
	}
	
	private String head(){
		return q[this.head];
	}
	private String tail(){
		return q[ (this.tail +len - 1)%len ];
	}
	
	private boolean isFull(){
		return ((tail + 1)%len == head);
	}
	private boolean isNull(){
		return (head == tail);
	}

}
