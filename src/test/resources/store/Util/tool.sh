#!/bin/sh
echo stand-in tool
