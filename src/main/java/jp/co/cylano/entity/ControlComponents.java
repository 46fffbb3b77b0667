package jp.co.cylano.entity;

/**
 * 制御系Component
 */
public class ControlComponents extends Components {
	
}
